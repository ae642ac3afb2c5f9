// Stand-in for the Paper server API: a row of item slots with an owner and a title.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }

    public String getTitle() { return title; }

    public int getSize() { return items.length; }

    /** The stack in the slot itself, so changes to it change the slot; null when the slot is empty. */
    public ItemStack getItem(int slot) {
        ItemStack it = items[slot];
        return it == null || it.getType().isAir() || it.getAmount() <= 0 ? null : it;
    }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /** The slots addItem fills: all of them here. */
    protected int storageSize() { return items.length; }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack add = stacks[i].clone();
            for (int s = 0; s < storageSize() && add.getAmount() > 0; s++) {
                ItemStack there = getItem(s);
                if (there == null || !there.isSimilar(add)) continue;
                int move = Math.min(add.getAmount(), there.getMaxStackSize() - there.getAmount());
                there.setAmount(there.getAmount() + move);
                add.setAmount(add.getAmount() - move);
            }
            for (int s = 0; s < storageSize() && add.getAmount() > 0; s++) {
                if (getItem(s) != null) continue;
                ItemStack put = add.clone();
                put.setAmount(Math.min(add.getAmount(), add.getMaxStackSize()));
                items[s] = put;
                add.setAmount(add.getAmount() - put.getAmount());
            }
            if (add.getAmount() > 0) left.put(i, add);
        }
        return left;
    }
}
