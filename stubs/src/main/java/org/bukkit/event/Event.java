// Stand-in for the Paper server API: an event that the server fires to the registered listeners.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    /** Only cancellable events are ever cancelled by the plug-in; the server reads this after firing. */
    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public String getEventName() { return getClass().getSimpleName(); }

    public enum Result { DENY, DEFAULT, ALLOW }
}
