// Stand-in for the Paper server API: one attribute of one entity. No modifiers here, so its value is its base.
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) { this.base = base; }

    public void setBaseValue(double value) { base = value; }

    public double getValue() { return base; }
}
