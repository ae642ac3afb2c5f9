// Stand-in for the Paper server API: a dropped item lying in the world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(ItemStack stack) {
        super("item", 0.25, 0.25);
        this.stack = stack;
    }
}
