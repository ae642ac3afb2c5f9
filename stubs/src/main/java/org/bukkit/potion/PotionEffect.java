// Stand-in for the Paper server API: a potion effect with its duration in ticks and zero-based amplifier.
package org.bukkit.potion;

public final class PotionEffect {
    public static final int INFINITE_DURATION = -1;

    private final PotionEffectType type;
    private final int duration, amplifier;
    private final boolean ambient, particles, icon;

    /**
     * Accepts a null type, unlike Bukkit, which throws; ambient, particles and icon lack getters
     * here.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffectType getType() { return type; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    public PotionEffect withDuration(int ticks) { return new PotionEffect(type, ticks, amplifier, ambient, particles, icon); }
}
