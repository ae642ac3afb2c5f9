// Stand-in for the Paper server API: a player clicked, with the item in that hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;
    private Result useBlock = Result.DEFAULT, useItem = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.hand = hand;
    }

    public Action getAction() { return action; }

    /** The stack in the hand itself, or null for an empty hand. */
    public ItemStack getItem() { return item; }

    public EquipmentSlot getHand() { return hand; }

    public void setUseInteractedBlock(Result r) { useBlock = r; }

    public void setUseItemInHand(Result r) { useItem = r; }
}
