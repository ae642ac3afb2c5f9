// Stand-in for the Paper server API: a player clicked a slot of the inventory open on their screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Inventory inventory;
    private final Inventory clicked;
    private final HumanEntity who;
    private final int slot;

    /** The slot is one of clicked, which is the open inventory or the player's own below it. */
    public InventoryClickEvent(Inventory inventory, Inventory clicked, HumanEntity who, int slot) {
        this.inventory = inventory;
        this.clicked = clicked;
        this.who = who;
        this.slot = slot;
    }

    public Inventory getInventory() { return inventory; }

    public Inventory getClickedInventory() { return clicked; }

    public HumanEntity getWhoClicked() { return who; }

    public ItemStack getCurrentItem() { return clicked.getItem(slot); }
}
