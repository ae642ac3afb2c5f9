// Stand-in for the Paper server API: the hands an event may come from.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
