// Stand-in for the Paper server API: a kind of entity the plug-in tests for; the stand-in world spawns none.
package org.bukkit.entity;

public interface Hanging {
}
