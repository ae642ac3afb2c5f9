// Stand-in for the Paper server API: a recipe whose ingredients lie in a shape on the crafting grid.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] rows = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public ItemStack getResult() { return result.clone(); }

    public ShapedRecipe shape(String... shape) {
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char c, Material m) {
        ingredients.put(c, m);
        return this;
    }

    /** Whether a 3x3 grid, row by row with null for empty, holds the shape at some place and nothing else. */
    public boolean matches(Material[] grid) {
        int h = rows.length, w = h == 0 ? 0 : rows[0].length();
        for (int oy = 0; oy + h <= 3; oy++)
            for (int ox = 0; ox + w <= 3; ox++) {
                boolean ok = true;
                for (int i = 0; i < 9 && ok; i++) {
                    int r = i / 3 - oy, c = i % 3 - ox;
                    Material want = r >= 0 && r < h && c >= 0 && c < w ? ingredients.get(rows[r].charAt(c)) : null;
                    ok = want == grid[i];
                }
                if (ok) return true;
            }
        return false;
    }
}
