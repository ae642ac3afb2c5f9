// Stand-in for the Paper server API: an end crystal, a non-living entity.
package org.bukkit.entity;

public class EnderCrystal extends Entity {
    public EnderCrystal() { super("end_crystal", 2.0, 2.0); }
}
