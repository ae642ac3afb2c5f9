// Stand-in for the Paper server API: a player pressed or let go of sneak.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleSneakEvent extends PlayerEvent {
    private final boolean sneaking;

    public PlayerToggleSneakEvent(Player player, boolean sneaking) {
        super(player);
        this.sneaking = sneaking;
    }

    /** The new state: true when sneak is pressed. */
    public boolean isSneaking() { return sneaking; }
}
