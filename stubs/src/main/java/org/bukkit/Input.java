// Stand-in for the Paper server API: the movement keys a player's client holds.
package org.bukkit;

public final class Input {
    private final boolean backward;

    public Input(boolean backward) { this.backward = backward; }

    public boolean isBackward() { return backward; }
}
