// Stand-in for the Paper server API: the attributes of living entities.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH }
