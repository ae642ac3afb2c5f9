// Stand-in for the Paper server API: the potion effect types the plug-in names.
package org.bukkit.potion;

/**
 * This stub has only eight types; Bukkit's also has others, such as POISON and SLOWNESS.
 */
public final class PotionEffectType {
    public static final PotionEffectType DARKNESS = new PotionEffectType("darkness");
    public static final PotionEffectType HASTE = new PotionEffectType("haste");
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost");
    public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance");
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType("water_breathing");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }
}
