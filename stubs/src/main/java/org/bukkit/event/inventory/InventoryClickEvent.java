// Stand-in for the Paper server API: a player clicked a slot of the inventory open on their screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Inventory inventory;
    private final HumanEntity who;
    private final int slot;

    public InventoryClickEvent(Inventory inventory, HumanEntity who, int slot) {
        this.inventory = inventory;
        this.who = who;
        this.slot = slot;
    }

    public Inventory getInventory() { return inventory; }

    public HumanEntity getWhoClicked() { return who; }

    public ItemStack getCurrentItem() { return inventory.getItem(slot); }
}
