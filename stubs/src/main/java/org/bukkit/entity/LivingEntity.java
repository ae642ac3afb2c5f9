// Stand-in for the Paper server API: an entity with health, damage immunity and potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final double eyeHeight;
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20.0, absorption;
    private int noDamageTicks;

    public LivingEntity(String typeName, double width, double height, double eyeHeight) {
        super(typeName, width, height);
        this.eyeHeight = eyeHeight;
    }

    public Location getEyeLocation() { return getLocation().add(0, eyeHeight, 0); }

    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? maxHealth : null; }

    public double getHealth() { return health; }

    /** Health runs from 0 to max health; at 0 the entity dies. */
    public void setHealth(double h) {
        if (h < 0 || h > maxHealth.getValue())
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", not " + h);
        health = h;
        if (h == 0) die();
    }

    public boolean isDead() { return health <= 0; }

    public void setAbsorptionAmount(double amount) { absorption = amount; }

    public int getNoDamageTicks() { return noDamageTicks; }

    public void setNoDamageTicks(int ticks) { noDamageTicks = ticks; }

    public void damage(double amount, Entity source) { hurt(EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount); }

    /**
     * Damage of that cause: ignored while dead or immune, else an EntityDamageEvent; unless it is cancelled,
     * absorption and then health take it, and 20 ticks of immunity begin. True if it was applied.
     */
    public boolean hurt(EntityDamageEvent.DamageCause cause, double amount) {
        if (isDead() || noDamageTicks > 0) return false;
        EntityDamageEvent event = new EntityDamageEvent(this, cause, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        double rest = Math.max(0, amount - absorption);
        absorption = Math.max(0, absorption - amount);
        noDamageTicks = 20;
        setHealth(Math.max(0, health - rest));
        return true;
    }

    protected void die() {
        Bukkit.getServer().print(getName() + " died");
        remove();
    }

    public String getName() { return typeName() + " #" + getEntityId(); }

    /** Only one effect of a type: a new one replaces the old. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    protected void clearPotionEffects() { effects.clear(); }

    @Override
    public void tick() {
        if (noDamageTicks > 0) noDamageTicks--;
        effects.replaceAll((t, e) -> e.getDuration() == PotionEffect.INFINITE_DURATION ? e : e.withDuration(e.getDuration() - 1));
        effects.values().removeIf(e -> e.getDuration() == 0);
    }
}
