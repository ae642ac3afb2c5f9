/*
 * Plugin entry point. onEnable assigns the two item keys first, then builds the data manager, the
 * event listener and one shared command executor, and finally registers the Cursed Finger recipe.
 * onDisable calls Techniques.shutdownAll and then saves data. Static factories build the Finger
 * and Shrine items, each tagged with a byte under its own key. isFinger and isShrine recognise
 * those items only by that tag, not by material or name.
 */
package com.brirorex.ultimatesukuna;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class UltimateSukuna extends JavaPlugin {

    /**
     * These keys are null until onEnable assigns them, so the item factories and checks below
     * depend on onEnable having run.
     */
    public static NamespacedKey FINGER_KEY;   // Cursed Finger marker
    public static NamespacedKey SHRINE_KEY;   // Shrine marker

    DataManager data;
    private SukunaListener listener;

    @Override
    public void onEnable() {
        // This must happen before registerFingerRecipe, because createFingerItem writes FINGER_KEY
        // into the item's data container.
        FINGER_KEY = new NamespacedKey(this, "cursed_finger");
        SHRINE_KEY = new NamespacedKey(this, "shrine");

        data = new DataManager(this);
        listener = new SukunaListener(this, data);

        getServer().getPluginManager().registerEvents(listener, this);
        SukunaCommand exec = new SukunaCommand(this, data);
        // All nine command names share a single executor instance.
        for (String c : new String[]{"sukuna", "grant", "awaken", "disempower",
                "dismantle", "instantdismantle", "cleave", "fugadismantle",
                "outer"}) {
            // getCommand returns null for a name the plugin does not declare, and such names are
            // skipped.
            if (getCommand(c) != null) getCommand(c).setExecutor(exec);
        }

        registerFingerRecipe();
        getLogger().info("The King of Curses stirs.");
    }

    /**
     * Recipe: 4 gold ingots + 4 red dye around a fermented spider eye.
     */
    private void registerFingerRecipe() {
        // Any failure while building or adding the recipe is only logged, so the rest of enabling
        // still completes.
        try {
            NamespacedKey key = new NamespacedKey(this, "cursed_finger_recipe");
            ShapedRecipe recipe = new ShapedRecipe(key, createFingerItem());
            // G fills the corners, R the edges and F the centre: 4 gold, 4 dye and 1 spider eye.
            recipe.shape("GRG", "RFR", "GRG");
            recipe.setIngredient('G', Material.GOLD_INGOT);
            recipe.setIngredient('R', Material.RED_DYE);
            recipe.setIngredient('F', Material.FERMENTED_SPIDER_EYE);
            getServer().addRecipe(recipe);
        } catch (Throwable t) {
            getLogger().warning("Could not register Cursed Finger recipe: " + t);
        }
    }

    @Override
    public void onDisable() {
        // shutdownAll runs before the save.
        Techniques.shutdownAll();
        data.save();
        getLogger().info("The King of Curses sleeps.");
    }

    public DataManager getData() { return data; }
    public SukunaListener getListener() { return listener; }

    // ------------------------------------------------------------------
    // ITEMS
    // ------------------------------------------------------------------

    /** The Cursed Finger item. */
    public static ItemStack makeFinger() { return createFingerItem(); }

    public static ItemStack createFingerItem() {
        ItemStack item = new ItemStack(Material.FERMENTED_SPIDER_EYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§4§l✦ Cursed Finger ✦");
        meta.setLore(List.of(
                "§8A finger of the King of Curses.", "",
                "§0▸ §8Right-click to consume", "",
                "§8\"Know your place, fool.\""
        ));
        meta.addEnchant(Enchantment.LURE, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        // The byte value 1 is never read back, because isFinger checks only that the key is
        // present with BYTE type.
        meta.getPersistentDataContainer().set(FINGER_KEY, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    /** The Shrine item, which opens the technique menu. */
    public static ItemStack createShrineItem() {
        ItemStack item = new ItemStack(Material.END_CRYSTAL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§4§l⛩ Shrine ⛩");
        meta.setLore(List.of(
                "§8Stage I", "",
                "§0▸ §8Right-click to open your techniques"
        ));
        meta.addEnchant(Enchantment.LURE, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        // This is the same marker scheme as the finger, but under SHRINE_KEY, so the two items are
        // never mistaken for each other.
        meta.getPersistentDataContainer().set(SHRINE_KEY, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public static boolean isFinger(ItemStack item) {
        // A null item or an item without meta returns false before getItemMeta is ever called.
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(FINGER_KEY, PersistentDataType.BYTE);
    }

    public static boolean isShrine(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(SHRINE_KEY, PersistentDataType.BYTE);
    }
}
