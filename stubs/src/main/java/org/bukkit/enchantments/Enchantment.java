// Stand-in for the Paper server API: the enchantments the plug-in names.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment LURE = new Enchantment("lure");

    private final String key;

    private Enchantment(String key) { this.key = key; }
}
