// Stand-in for the Paper server API: a player's inventory: 36 storage slots (0-8 the hotbar), 4 armour, 40 the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public static final int OFF_HAND = 40;
    private int heldSlot;

    public PlayerInventory(InventoryHolder holder) { super(holder, 41, "Inventory"); }

    @Override
    protected int storageSize() { return 36; }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }

    public ItemStack getItemInOffHand() { return orAir(getItem(OFF_HAND)); }

    private static ItemStack orAir(ItemStack it) { return it == null ? new ItemStack(Material.AIR) : it; }
}
