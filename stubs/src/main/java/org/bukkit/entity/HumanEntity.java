// Stand-in for the Paper server API: a human-shaped living entity, the kind that clicks in inventories.
package org.bukkit.entity;

public class HumanEntity extends LivingEntity {
    protected HumanEntity(String typeName) { super(typeName, 0.6, 1.8, 1.62); }
}
