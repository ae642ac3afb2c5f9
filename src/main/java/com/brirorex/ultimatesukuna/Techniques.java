/*
 * Implements a set of player-triggered combat techniques on the Bukkit scheduler, using level data
 * read through plugin.data. Each public entry point checks the player's level and calls ready,
 * which checks a per-player global lock and then a per-technique cooldown stored in static
 * UUID-keyed maps; only then does it play sounds, spawn blade displays and apply damage through
 * pierce. Long effects run as BukkitRunnable timers that fire every tick on the main thread: they
 * move a point along the look direction, carve blocks, hit entities, and remove their displays
 * when they finish or when any exception is thrown. Fuga runs in three stages: the charge timer in
 * fuga, the flight in launchFuga, and then the explosion in openFurnace. shutdownAll clears only
 * the cooldown and lock maps.
 */
package com.brirorex.ultimatesukuna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Sukuna's techniques: Dismantle, Instant Dismantle, Cleave, Fuga and the
 * 120% Dismantle, plus the cooldown gate they all share.
 */
public final class Techniques {
    /**
     * The class holds only static members, so no instance is ever made.
     */
    private Techniques() {}

    // per-technique cooldowns, plus a global lock that blocks every technique
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();
    /**
     * Holds an absolute epoch-millisecond deadline per player that ready compares with the current
     * time. Expired entries stay in the map until they are overwritten or cleared.
     */
    private static final Map<UUID, Long> GLOBAL_LOCK = new HashMap<>();

    /** Gate a technique. key = technique id, ms = its own cooldown. Returns
     *  false (and shows the player a live counter) while anything's locked. */
    public static boolean ready(Player p, String key, long ms) {
        long now = System.currentTimeMillis();
        Long gl = GLOBAL_LOCK.get(p.getUniqueId());
        // The global lock is checked before the per-technique cooldown, so a locked call returns
        // before it reads or restarts any technique's own timer.
        if (gl != null && now < gl) {
            // Rounds up to whole seconds: 1500 ms left shows "2s", 3000 ms "3s" and 1 ms "1s".
            p.sendActionBar(Component.text("§0◆ " + ((gl - now + 999) / 1000) + "s")); return false;
        }
        // computeIfAbsent creates the player's inner map on first use, so the later put always has
        // somewhere to write.
        Map<String, Long> mine = COOLDOWNS.computeIfAbsent(p.getUniqueId(), k -> new HashMap<>());
        Long t = mine.get(key);
        // The same rounding applies here: a deadline 2100 ms away shows "3s".
        if (t != null && now < t) {
            p.sendActionBar(Component.text("§0◆ " + ((t - now + 999) / 1000) + "s")); return false;
        }
        // A cooldown of zero or less passes without writing an entry. An older deadline from a
        // lower level still blocks until it expires, and after that it no longer matters because
        // now is past it.
        if (ms > 0) mine.put(key, now + ms);
        // The cooldown has already started when this returns true, so a caller that gives up after
        // ready still uses its cooldown. contactCleave and fuga call ready before they can miss or
        // be interrupted.
        return true;
    }
    /** Lock every technique for ms. */
    public static void lockAll(Player p, long ms) {
        // This overwrites any earlier lock instead of extending it: locking for 10000 ms while
        // 20000 ms remain leaves 10000 ms.
        GLOBAL_LOCK.put(p.getUniqueId(), System.currentTimeMillis() + ms);
    }

    // per-player counter, advanced on each use
    private static final Map<UUID, Integer> CYCLE_AT = new HashMap<>();
    private static final Map<UUID, Integer> PAIR_TOGGLE = new HashMap<>();
    private static final Map<UUID, Integer> PATTERN_AT = new HashMap<>();
    /**
     * CLEAVE_MIN and CLEAVE_MAX bound the value kept by adjustCleave. CLEAVE_MIN is also the zero
     * point of the damage-based cooldown in contactCleave.
     */
    public static final int CLEAVE_MIN = 5;
    public static final int CLEAVE_MAX = 100;

    /** next roll angle from Slash.CYCLE. */
    private static float nextRoll(Player p) {
        // merge with Integer::sum stores 1 on a player's first call, so the first index read is 1,
        // not 0. instantDismantle advances the same counter, so both methods step one shared
        // cycle.
        int i = CYCLE_AT.merge(p.getUniqueId(), 1, Integer::sum);
        // floorMod keeps the index in range even if the counter wraps to a negative value.
        return Slash.CYCLE[Math.floorMod(i, Slash.CYCLE.length)];
    }

    private static boolean loaded(Location l) {
        // Shifting a block coordinate right by 4 gives its 16-block chunk coordinate, and the
        // arithmetic shift floors negative values: block x -1 lies in chunk -1. The check does not
        // load the chunk, so callers can skip areas that are not loaded.
        return l.getWorld().isChunkLoaded(l.getBlockX() >> 4, l.getBlockZ() >> 4);
    }

    /** block types a cut never removes. */
    private static boolean unbreakable(Material m) {
        return m == Material.BEDROCK || m == Material.BARRIER
                || m == Material.REINFORCED_DEEPSLATE
                || m == Material.END_PORTAL || m == Material.END_PORTAL_FRAME
                || m == Material.COMMAND_BLOCK;
    }

    /** remove nearby non-living clutter: armor stands, end crystals, dropped items,
     *  item frames, vehicles and hanging entities. */
    private static void shredEntities(Player p, Location at, double r) {
        // getNearbyEntities takes half-extents, so the search covers a box 2r wide around at, not
        // a sphere.
        for (Entity e : at.getWorld().getNearbyEntities(at, r, r, r)) {
            // The caster, other players and living entities are skipped here and left to the
            // damage code, so only non-living entities can be removed.
            if (e == p || e instanceof Player || e instanceof LivingEntity) continue;
            if (e instanceof ArmorStand || e instanceof EnderCrystal
                    || e instanceof Item || e instanceof ItemFrame
                    || e instanceof Vehicle || e instanceof Hanging) {
                // The final true forces the particles to show for players far away, so each
                // removal stays visible.
                at.getWorld().spawnParticle(Particle.CRIT, e.getLocation(), 6, 0.2, 0.2, 0.2, 0.1, null, true);
                e.remove();
            }
        }
    }

    /** play a resource-pack voice line for everyone nearby; errors are ignored. */
    private static void voiceline(Player p, String key) {
        // A volume of 4 lets the sound be heard from much farther than a volume of 1. Catching
        // Throwable means a missing or failing sound never stops the technique that called this.
        try { p.getWorld().playSound(p.getLocation(), "sukuna:" + key,
                SoundCategory.MASTER, 4f, 1f); }
        catch (Throwable ignored) {}
    }

    /** deal `damage` straight to health, ignoring the hit-immunity window and
     *  absorption. a tiny hit is dealt first so the source gets the credit. */
    public static void pierce(Player source, LivingEntity e, double damage) {
        e.setNoDamageTicks(0);   // drop the immunity window so the hit registers
        e.damage(0.01, source);  // tiny hit so the damage is credited to the source
        // Clearing absorption removes the extra hearts completely, not just the part this hit
        // would use.
        e.setAbsorptionAmount(0.0);
        // The clamp keeps the value at or above zero, since setHealth rejects negative health: 12
        // health and 15 damage gives 0, which kills the target. Because this runs after the tiny
        // credited hit, the result is measured from whatever health that hit left.
        e.setHealth(Math.max(0, e.getHealth() - damage));
    }

    /** the in-plane axes of a leaning blade heading `dir`: [along-blade, across-face]. */
    private static Vector[] bladeAxes(Vector dir, float rollDeg) {
        // right is dir crossed with world up. When looking straight up or down that product is
        // almost zero, so the x axis is used in its place.
        Vector right = dir.clone().crossProduct(new Vector(0, 1, 0));
        if (right.lengthSquared() < 1e-3) right = new Vector(1, 0, 0);
        right.normalize();
        // up is right crossed with dir, so dir, right and up form a perpendicular frame.
        Vector up = right.clone().crossProduct(dir).normalize();
        double r = Math.toRadians(rollDeg);
        // These two lines turn the right/up pair by the roll angle inside the plane facing dir.
        // Roll 0 gives along = right, so the line lies flat; roll 90 gives along = up, so it
        // stands upright. Rolls 50 and 130 lean the same amount to opposite sides and form an X.
        Vector along  = right.clone().multiply(Math.cos(r)).add(up.clone().multiply(Math.sin(r)));
        Vector across = right.clone().multiply(-Math.sin(r)).add(up.clone().multiply(Math.cos(r)));
        return new Vector[]{ along.normalize(), across.normalize() };
    }

    /** clear the blocks along a blade line through `at`, halfLength each way. */
    private static void cut(Location at, Vector along, double halfLength) {
        // If the centre chunk is not loaded, the whole cut is skipped.
        if (!loaded(at)) return;
        Set<Block> done = new HashSet<>();
        // The line is sampled every 0.5 blocks, so halfLength 2 gives 9 probes from -2 to +2.
        for (double a = -halfLength; a <= halfLength; a += 0.5) {
            Location probe = at.clone().add(along.clone().multiply(a));
            if (!loaded(probe)) continue;
            Block blk = probe.getBlock();
            // Neighbouring probes often land in the same block, and the set makes sure each block
            // is checked only once.
            if (!done.add(blk)) continue;
            Material m = blk.getType();
            // Passing false skips physics updates, so sand, water and other neighbours of a
            // cleared block are not triggered.
            if (!m.isAir() && !unbreakable(m)) blk.setType(Material.AIR, false);
        }
    }

    /** two crossing travelling blades; from level 2 on they also cut the land. */
    public static void dismantle(UltimateSukuna plugin, Player p, boolean chant) {
        int lv = plugin.data.getLevel(p.getUniqueId());
        // Level 1 waits 1500 ms and level 2 waits 500 ms. Any other level gets 0, which ready
        // treats as no cooldown.
        long dcd = switch (lv) { case 1 -> 1500L; case 2 -> 500L; default -> 0L; };
        if (!ready(p, "dismantle", dcd)) return;
        double baseDmg = switch (lv) { case 1 -> 5.0; case 2 -> 8.0; default -> 15.0; };
        double over = plugin.data.getDismantleDamage(p.getUniqueId());
        if (over > 0 && lv >= 2) baseDmg = over;
        double damage = chant ? 75.0 : baseDmg;
        double length = chant ? 55.0 : 40.0;
        double thick = chant ? 0.55 : 0.4;
        float[] rolls = {50f, 130f};
        // Without power break, each step clears only 2 blocks along each blade line on both sides
        // of the centre, not the blade's full length.
        double cutReach = 2.0;
        Vector dir = p.getEyeLocation().getDirection().normalize();
        // The blades start 2 blocks ahead of the eyes so they do not appear inside the caster.
        Location start = p.getEyeLocation().add(dir.clone().multiply(2.0));
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.4f, chant ? 0.6f : 1.5f);
        p.getWorld().playSound(p.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.0f, chant ? 0.7f : 1.7f);
        if (chant) {
            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.7f, 2.0f);
            // A chant locks every technique for 10 s. ready has already set Dismantle's own
            // cooldown, so both timers run.
            lockAll(p, 10000L);
        }
        p.swingMainHand();
        List<Slash.Blade> blades = new ArrayList<>();
        for (float r : rolls) {
            Slash.Blade b = Slash.create(start, dir, r, length, thick, plugin.data.getRimBlock(p.getUniqueId()),
                    plugin.data.getCoreBlock(p.getUniqueId(), "dismantle"));
            // The view-range calls are wrapped so that a failure there still lets the blade be
            // added and launched.
            try {
                if (b.core != null) b.core.setViewRange(200f);
                if (b.rim != null) b.rim.setViewRange(200f);
            } catch (Throwable ignored) {}
            blades.add(b);
        }
        new BukkitRunnable() {
            Location point = start.clone();
            double traveled = 0;
            // hit holds the UUIDs already damaged, so each entity takes damage at most once per
            // cast even though many steps reach it.
            final Set<UUID> hit = new HashSet<>();

            public void run() {
                try {
                    // Speed is read again every tick, so a change made during the flight takes
                    // effect at once.
                    double spd = plugin.data.getDismantleSpeed(p.getUniqueId());
                    // Each tick moves up to 7 sub-steps of spd blocks until 150 blocks are
                    // covered. At spd 1 that is 7 blocks per tick and 22 ticks in total, with the
                    // last tick taking only 3 steps.
                    for (int step = 0; step < 7 && traveled < 150.0; step++) {
                        point.add(dir.clone().multiply(spd));
                        traveled += spd;
                        // The level and power-break flags are checked on every sub-step, not once
                        // at cast time.
                        boolean canBreak = plugin.data.getLevel(p.getUniqueId()) >= 2;
                        boolean strong = canBreak && plugin.data.isPowerBreak(p.getUniqueId());
                        if (canBreak) {
                            for (float r : rolls) {
                                Vector[] axis = bladeAxes(dir, r);
                                // In power-break mode each blade line clears half the blade length
                                // either way: 20 blocks, or 27.5 when chanted.
                                cut(point, axis[0], strong ? length / 2.0 : cutReach);
                            }
                        }
                        // The box query is narrowed to a sphere of radius reach, measured to each
                        // entity's mid-height: 21 blocks normally or 28.5 when chanted.
                        double reach = length / 2.0 + 1.0;
                        for (Entity ent : point.getWorld().getNearbyEntities(point, reach, reach, reach)) {
                            if (!(ent instanceof LivingEntity e) || e == p || hit.contains(e.getUniqueId())) continue;
                            if (e.getLocation().add(0, e.getHeight() / 2.0, 0).distance(point) > reach) continue;
                            hit.add(e.getUniqueId());
                            pierce(p, e, damage);
                            e.getWorld().playSound(e.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.4f);
                        }
                    }
                    // The displays move once per tick after all sub-steps, so they jump up to 7 ×
                    // spd blocks at a time while the damage checks run at every sub-step.
                    for (Slash.Blade b : blades) b.move(point);
                    if (traveled >= 150.0) {
                        for (Slash.Blade b : blades) b.remove();
                        cancel();
                    }
                } catch (Throwable ex) {
                    // On any exception the displays are removed before cancelling, so no frozen
                    // blade is left in the world.
                    for (Slash.Blade b : blades) b.remove();
                    plugin.getLogger().warning("Dismantle aborted: " + ex);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** hit the living entity under the crosshair directly, with a short burst of blades on it. */
    public static void instantDismantle(UltimateSukuna plugin, Player p) {
        Location eye = p.getEyeLocation();
        RayTraceResult hit = p.getWorld()
                .rayTraceEntities(eye, eye.getDirection(), 100.0, 0.35, e -> e != p && e instanceof LivingEntity);
        if (hit != null && hit.getHitEntity() instanceof LivingEntity target) {
            int lv = plugin.data.getLevel(p.getUniqueId());
            // The cooldown is checked only after a target is found, so a miss costs nothing and
            // only shows the dash at the end of the method.
            long icd = switch (lv) { case 1 -> 3000L; case 2 -> 2000L; default -> 0L; };
            if (!ready(p, "instant", icd)) return;
            // The target point is the entity's mid-height, so the blades and the clutter removal
            // centre on its body.
            Location at = target.getLocation().add(0, target.getHeight() / 2.0, 0);
            Vector look = p.getEyeLocation().getDirection().normalize();
            shredEntities(p, at, 3.0);
            p.swingMainHand();
            p.getWorld().playSound(at, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.4f, 1.8f);
            p.getWorld().playSound(at, Sound.ITEM_TRIDENT_RETURN, 1.2f, 1.9f);
            double idmg = switch (lv) { case 1 -> 8.0; case 2 -> 12.0; default -> 15.0; };
            pierce(p, target, idmg);
            // every other use: a fixed X, otherwise one or two random tilts
            boolean mixed = Math.floorMod(CYCLE_AT.merge(p.getUniqueId(), 1, Integer::sum), 2) == 1;
            float[] tilts;
            if (!mixed) {
                tilts = new float[]{50f, 130f};
            } else {
                // Math.random() is below 1, so k is always 1 or 2.
                int k = 1 + (int) (Math.random() * 2);
                tilts = new float[k];
                float a = (float) (Math.random() * 180);
                // Each further tilt is 60 to 100 degrees past the one before, starting from a
                // random angle and wrapped into 0–180. A roll of r + 180 lies along the same line
                // as r, so no shape is lost by wrapping.
                for (int j = 0; j < k; j++) tilts[j] = (a + j * (60f + (float) (Math.random() * 40))) % 180f;
            }
            List<Slash.Blade> blades = new ArrayList<>();
            for (float roll : tilts) {
                // Each blade is 46 to 58 blocks long and stays where it was spawned, centred on
                // the target.
                double len = 46.0 + Math.random() * 12.0;
                blades.add(Slash.create(at, look, roll, len, 0.28, plugin.data.getRimBlock(p.getUniqueId(), "instant"),
                        plugin.data.getCoreBlock(p.getUniqueId(), "instant")));
            }
            at.getWorld().spawnParticle(Particle.DUST, at, 20, 0.5, 0.5, 0.5, 0.0,
                    new Particle.DustOptions(Color.fromRGB(6, 0, 8), 1.5f), true);
            for (int i = 0; i < blades.size(); i++) {
                Slash.Blade b = blades.get(i);
                // Blade i is removed 5 + 2i ticks later (5, then 7, then 9), so the blades vanish
                // one after another.
                Bukkit.getScheduler().runTaskLater(plugin, b::remove, 5L + i * 2L);
            }
            return;
        }
        p.sendActionBar(Component.text("§0—"));
    }

    /**
     * Holds each player's selected Cleave damage; cleaveDamage returns 20 until the player adjusts
     * it. shutdownAll does not clear this map.
     */
    private static final Map<UUID, Integer> CLEAVE_DMG = new HashMap<>();

    public static int cleaveDamage(Player p) {
        return CLEAVE_DMG.getOrDefault(p.getUniqueId(), 20);
    }

    /** step the selected Cleave damage up or down, clamped to CLEAVE_MIN..CLEAVE_MAX. */
    public static void adjustCleave(Player p, int dir) {
        // A dir beyond ±1 moves several steps.
        int now = cleaveDamage(p) + dir;
        // The clamp keeps the value in range: 98 + 5 becomes 100 and shows "MAX DAMAGE OUTPUT".
        now = Math.max(CLEAVE_MIN, Math.min(CLEAVE_MAX, now));
        CLEAVE_DMG.put(p.getUniqueId(), now);
        String msg = now >= CLEAVE_MAX ? "§0MAX DAMAGE OUTPUT"
                : now <= CLEAVE_MIN ? "§0MIN DAMAGE OUTPUT" : "§0Cleave §8· §0" + now;
        p.sendActionBar(Component.text(msg));
        // The pitch rises with the value, from 0.65 at 5 up to 1.6 at 100.
        p.playSound(p.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.5f, 0.6f + now / 100f);
    }

    /** step to the other side of the target in reach and cut it with the selected damage. */
    public static void contactCleave(UltimateSukuna plugin, Player p) {
        int lv = plugin.data.getLevel(p.getUniqueId());
        // The selection is lowered to the level cap without telling the player: a selection of 50
        // at level 2 hits for 30.
        int cap = switch (lv) { case 1 -> 15; case 2 -> 30; default -> 100; };
        int dmgSel = Math.min(cleaveDamage(p), cap);
        long base = lv == 1 ? 1000L : 500L;
        // Worked example: level 2 with 30 selected gives 500 + 25 × 50 = 1750 ms, and level 1 with
        // 15 gives 1000 + 10 × 50 = 1500 ms. ready runs before the raycast, so a miss still starts
        // this cooldown.
        long ccd = base + (dmgSel - CLEAVE_MIN) * 50L;   // higher damage, longer cooldown
        if (!ready(p, "cleave", ccd)) return;
        Location eye = p.getEyeLocation();
        RayTraceResult rt = p.getWorld()
                .rayTraceEntities(eye, eye.getDirection(), 5.0, 0.6, e -> e != p && e instanceof LivingEntity);
        if (rt != null && rt.getHitEntity() instanceof LivingEntity target) {
            Location tLoc = target.getLocation();
            Vector mobFacing = tLoc.getDirection().normalize();
            Vector toPlayer = p.getLocation().toVector().subtract(tLoc.toVector()).normalize();
            // A positive dot product means the target's facing is within 90 degrees of the
            // direction to the player.
            boolean facingMe = mobFacing.dot(toPlayer) > 0;
            // The destination is 1.4 blocks along the target's facing, behind it when it faces
            // the player and in front otherwise, so always on the side away from the player.
            double side = facingMe ? -1.4 : 1.4;
            Location dest = tLoc.clone().add(mobFacing.clone().multiply(side));
            // The target's facing can include pitch, so Y is reset to the target's feet to keep
            // the destination on its level.
            dest.setY(tLoc.getY());
            // The destination's direction points back at the target, so after the teleport the
            // player is looking at it.
            dest.setDirection(tLoc.toVector().subtract(dest.toVector()));
            p.teleport(dest);
            p.swingMainHand();
            p.getWorld().playSound(dest, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.3f, 1.5f);
            p.getWorld().playSound(dest, Sound.ENTITY_ENDER_DRAGON_FLAP, 0.8f, 1.6f);
            // aim is read after the teleport, so the blades follow the new facing rather than the
            // old one.
            Vector aim = p.getEyeLocation().getDirection().normalize();
            double h = target.getHeight();
            Location centre = target.getLocation().add(0, h / 2.0, 0);
            // 3 or 4 blades are drawn, each with a random roll, a height within ±35% of the
            // target's height, and a length of 14 to 19 blocks.
            int n = 3 + (int) (Math.random() * 2);
            for (int i = 0; i < n; i++) {
                float roll = (float) (Math.random() * 180);
                double yOff = (Math.random() - 0.5) * h * 0.7;
                Location at = centre.clone().add(0, yOff, 0);
                double len = 14.0 + Math.random() * 5.0;
                Slash.spawn(plugin, at, aim, roll, len, 0.32, 6 + i * 2,
                        plugin.data.getRimBlock(p.getUniqueId(), "cleave"),
                        plugin.data.getCoreBlock(p.getUniqueId(), "cleave"));
            }
            centre.getWorld().spawnParticle(Particle.DUST, centre, 18, 0.3, 0.6, 0.3, 0.0,
                    new Particle.DustOptions(Color.fromRGB(0, 0, 0), 1.3f), true);
            centre.getWorld().playSound(centre, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.5f);
            shredEntities(p, centre, 3.0);
            // The dark puff and a darkness effect lasting 8 ticks, with no particles or icon, are
            // wrapped so that a failure cannot stop the damage that follows.
            try {
                p.spawnParticle(Particle.DUST, p.getEyeLocation().add(aim.clone().multiply(0.6)), 8, 0.1, 0.1, 0.1, 0.0,
                        new Particle.DustOptions(Color.fromRGB(0, 0, 0), 2.0f));
                p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 8, 0, false, false, false));
            } catch (Throwable ignored) {}
            // Damage comes last, after the teleport and the effects.
            pierce(p, target, dmgSel);
            return;
        }
        p.sendActionBar(Component.text("§0—"));
    }

    /** two-second charge that is interrupted by taking damage, then launches the fire arrow. */
    public static void fuga(UltimateSukuna plugin, Player p) {
        if (plugin.data.getLevel(p.getUniqueId()) < 2) {
            p.sendActionBar(Component.text("§0Fuga locked - reach level 2"));
            return;
        }
        // The 90 s cooldown starts before the charge, so an interrupted charge still uses it up.
        if (!ready(p, "fuga", 90000L)) return;
        voiceline(p, "fuga");
        p.getWorld().playSound(p.getLocation(), Sound.ITEM_FIRECHARGE_USE, 2.0f, 0.5f);
        p.getWorld().playSound(p.getLocation(), Sound.BLOCK_FIRE_AMBIENT, 2.0f, 0.5f);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.6f, 0.4f);
        // A one-element array lets the anonymous runnable change the baseline from inside, which a
        // captured local variable cannot do.
        double[] startHp = {p.getHealth()};
        new BukkitRunnable() {
            int t = 0;

            public void run() {
                t++;
                if (!p.isOnline()) { cancel(); return; }
                // The charge fails if health falls more than 0.01 below the highest value seen, or
                // if the player is in the hurt-immunity window. A hit taken just before casting
                // can therefore cancel it on the first tick.
                if (p.getHealth() < startHp[0] - 0.01 || p.getNoDamageTicks() > 0) {
                    p.sendActionBar(Component.text("§0Fuga interrupted!"));
                    p.getWorld().playSound(p.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 0.8f);
                    cancel();
                    return;
                }
                // Raising the baseline to the current health means healing during the charge sets
                // a higher mark, and any later drop from that mark interrupts.
                startHp[0] = Math.max(startHp[0], p.getHealth());
                try {
                    Vector dir = p.getEyeLocation().getDirection().normalize();
                    Location hand = p.getEyeLocation().add(dir.clone().multiply(1.8));
                    // grow rises from 0 to 1 over 40 ticks and controls how far the flame reaches
                    // in front of the hand.
                    double grow = Math.min(1.0, t / 40.0);
                    // Segments run every 0.2 blocks from 0.8 behind the hand to 1.2 × grow ahead
                    // of it: at t = 20, grow is 0.5 and the last segment is near 0.6.
                    for (double d = -0.8; d <= 1.2 * grow; d += 0.2) {
                        Location seg = hand.clone().add(dir.clone().multiply(d));
                        // Behind the hand the spread stays at 0.28. In front it shrinks in a
                        // straight line from 0.35 toward zero at the tip, and the +0.01 keeps the
                        // divisor above zero.
                        double taper = d > 0 ? (1.0 - d / (1.2 * grow + 0.01)) * 0.35 : 0.28;
                        seg.getWorld().spawnParticle(Particle.FLAME, seg, 3, taper * 0.5, taper * 0.5, taper * 0.5, 0.01,
                                null, true);
                        seg.getWorld().spawnParticle(Particle.SMALL_FLAME, seg, 2, taper * 0.4, taper * 0.4, taper * 0.4,
                                0.005, null, true);
                        seg.getWorld().spawnParticle(Particle.DUST, seg, 1, taper * 0.3, taper * 0.3, taper * 0.3, 0.0,
                                new Particle.DustOptions(Color.fromRGB(255, 150, 20), 1.6f), true);
                    }
                    Location tip = hand.clone().add(dir.clone().multiply(1.2 * grow));
                    tip.getWorld().spawnParticle(Particle.DUST, tip, 4, 0.15, 0.15, 0.15, 0.0,
                            new Particle.DustOptions(Color.fromRGB(255, 235, 120), 1.8f), true);
                    hand.getWorld().spawnParticle(Particle.LAVA, hand.clone().add(0, -0.2, 0), 1, 0.3, 0.05, 0.3, 0.0,
                            null, true);
                    // The crackle plays every 8 ticks, and its pitch rises from 0.5 to 1.5 as the
                    // charge grows.
                    if (t % 8 == 0) {
                        p.getWorld().playSound(hand, Sound.BLOCK_FURNACE_FIRE_CRACKLE, 1.4f, 0.5f + (float) grow);
                    }
                } catch (Throwable ignored) {}
                // At 40 ticks, which is 2 s at 20 ticks per second, the timer is cancelled first
                // so it never runs again, whatever happens during the launch.
                if (t >= 40) {
                    cancel();
                    try {
                        // The direction is read again at launch, so the arrow goes where the
                        // player is looking when the charge ends.
                        Vector dir = p.getEyeLocation().getDirection().normalize();
                        Location start = p.getEyeLocation().add(dir.clone().multiply(2.0));
                        p.swingMainHand();
                        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 1.4f);
                        p.getWorld().playSound(p.getLocation(), Sound.ITEM_FIRECHARGE_USE, 2.0f, 0.7f);
                        launchFuga(plugin, p, start, dir);
                    } catch (Throwable ex) {
                        plugin.getLogger().warning("Fuga LAUNCH failed: " + ex);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** fly the arrow of block displays until it hits a solid block, water or a living entity. */
    private static void launchFuga(UltimateSukuna plugin, Player p, Location start, Vector dir) {
        // Pieces take materials from this list in turn, by index modulo its length.
        Material[] kit = {Material.SHROOMLIGHT, Material.GLOWSTONE, Material.ORANGE_CONCRETE, Material.YELLOW_CONCRETE,
                Material.MAGMA_BLOCK, Material.HONEY_BLOCK};
        List<BlockDisplay> body = new ArrayList<>();
        // arrow shape in local space: shaft along +z, then fins
        double[][] shape = {{0, 0, 1.6}, {0, 0, 1.0}, {0, 0, 0.4}, {0, 0, -0.2}, {0, 0, -0.8},
                {0.35, 0, 0.2}, {-0.35, 0, 0.2}, {0, 0.35, 0.2}, {0, -0.35, 0.2}, {0.5, 0, -0.5},
                {-0.5, 0, -0.5}};
        // The orientation comes from the player's yaw and pitch at launch and stays the same for
        // the whole flight.
        Quaternionf face = faceQuat(p.getLocation().getYaw(), p.getLocation().getPitch());
        for (int i = 0; i < shape.length; i++) {
            Material m = kit[i % kit.length];
            double[] off = shape[i];
            Vector local = rotate(new Vector(off[0], off[1], off[2]), p.getLocation().getYaw(),
                    p.getLocation().getPitch());
            // The first five shape entries form the shaft and get 0.5-block cubes; the rest are
            // fins and get 0.34-block cubes.
            float size = i < 5 ? 0.5f : 0.34f;
            // The spawn consumer sets every property before the entity enters the world, so
            // players never see it unconfigured.
            BlockDisplay bd = start.getWorld().spawn(start.clone().add(local), BlockDisplay.class, d -> {
                d.setBlock(m.createBlockData());
                d.setViewRange(16f);
                d.setBrightness(new Display.Brightness(15, 15));
                // A teleport duration of 1 tick smooths each per-tick move on the client.
                d.setTeleportDuration(1);
                d.setInterpolationDuration(1);
                // A display's cube spans 0 to size in its own space. Subtracting the rotated
                // half-size corner puts the cube's centre on the entity position, whatever the
                // rotation.
                Vector3f c = new Vector3f(size / 2f, size / 2f, size / 2f);
                face.transform(c);
                d.setTransformation(new Transformation(new Vector3f(-c.x, -c.y, -c.z), face,
                        new Vector3f(size, size, size), new Quaternionf()));
            });
            body.add(bd);
        }
        // These are the same rotated offsets used to place the pieces at spawn. Each tick they put
        // every piece back around the moving point.
        List<Vector> offsets = new ArrayList<>();
        for (double[] off : shape) {
            offsets.add(rotate(new Vector(off[0], off[1], off[2]), p.getLocation().getYaw(), p.getLocation().getPitch()));
        }
        new BukkitRunnable() {
            Location point = start.clone();
            double traveled = 0;

            public void run() {
                try {
                    // Each tick moves up to 6 steps of 1.5 blocks, 9 blocks in all, so the
                    // 500-block range takes about 56 ticks.
                    for (int step = 0; step < 6 && traveled < 500.0; step++) {
                        point.add(dir.clone().multiply(1.5));
                        traveled += 1.5;
                        // Steps in chunks that are not loaded skip every collision check, so the
                        // arrow passes through those areas.
                        if (!loaded(point)) continue;
                        Material m = point.getBlock().getType();
                        // && binds tighter than ||, so this reads as a solid non-air block, or
                        // water.
                        boolean blocked = !m.isAir() && m.isSolid() || m == Material.WATER;
                        boolean caughtSomeone = false;
                        // Any living entity other than the caster within a 1.6-block box triggers
                        // the explosion.
                        for (Entity ent : point.getWorld().getNearbyEntities(point, 1.6, 1.6, 1.6)) {
                            if (ent instanceof LivingEntity e && e != p) { caughtSomeone = true; break; }
                        }
                        if (blocked || caughtSomeone) {
                            for (BlockDisplay bd : body) if (bd.isValid()) bd.remove();
                            openFurnace(plugin, p, point.clone());
                            cancel();
                            return;
                        }
                    }
                    // The body moves once per tick after the sub-steps, placed by the offsets
                    // computed at launch.
                    for (int i = 0; i < body.size(); i++) {
                        BlockDisplay bd = body.get(i);
                        if (bd.isValid()) bd.teleport(point.clone().add(offsets.get(i)));
                    }
                    point.getWorld().spawnParticle(Particle.FLAME, point, 14, 0.5, 0.5, 0.5, 0.02, null, true);
                    point.getWorld().spawnParticle(Particle.LAVA, point, 2, 0.3, 0.3, 0.3, 0.0, null, true);
                    // At full range the arrow explodes where it is, even in open air.
                    if (traveled >= 500.0) {
                        for (BlockDisplay bd : body) if (bd.isValid()) bd.remove();
                        openFurnace(plugin, p, point.clone());
                        cancel();
                    }
                } catch (Throwable ex) {
                    for (BlockDisplay bd : body) if (bd.isValid()) bd.remove();
                    plugin.getLogger().warning("Fuga flight aborted: " + ex);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** the Fuga explosion: damage in a sphere, a fire ring and smoke, then a growing shell that clears blocks. */
    private static void openFurnace(UltimateSukuna plugin, Player p, Location at) {
        // Level exactly 2 gives radius 18. Any other level reaching this method gets 28, since
        // fuga only lets level 2 and above through.
        double radius = plugin.data.getLevel(p.getUniqueId()) == 2 ? 18.0 : 28.0;
        try {
            at.getWorld().playSound(at, Sound.ENTITY_GENERIC_EXPLODE, 4.0f, 0.4f);
            at.getWorld().playSound(at, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 3.0f, 0.5f);
            at.getWorld().playSound(at, Sound.ITEM_FIRECHARGE_USE, 3.0f, 0.4f);
            at.getWorld().spawnParticle(Particle.FLASH, at, 4, 1.0, 1.0, 1.0, 0.0, null, true);
        } catch (Throwable ignored) {}
        for (Entity ent : at.getWorld().getNearbyEntities(at, radius, radius, radius)) {
            if (!(ent instanceof LivingEntity victim) || victim == p) continue;
            // The box query is narrowed to a sphere measured to mid-height. Each victim inside
            // takes a flat 300 through pierce.
            if (victim.getLocation().add(0, victim.getHeight() / 2.0, 0).distance(at) > radius) continue;
            pierce(p, victim, 300.0);
        }
        Material[] fire = {Material.HONEYCOMB_BLOCK, Material.SHROOMLIGHT, Material.ORANGE_CONCRETE,
                Material.ORANGE_STAINED_GLASS};
        Material[] smoke = {Material.LIGHT_GRAY_STAINED_GLASS, Material.GRAY_STAINED_GLASS,
                Material.BLACK_STAINED_GLASS};
        List<BlockDisplay> ringBlocks = new ArrayList<>();
        int ringLayers = 5;
        // Five rings are spaced evenly out to the radius, each with at least 8 cubes: radius 18
        // gives 8 cubes on the 3.6-block ring and 39 on the 18-block ring.
        for (int layer = 1; layer <= ringLayers; layer++) {
            double rad = radius / ringLayers * layer;
            int count = Math.max(8, (int) (rad * 2.2));
            for (int i = 0; i < count; i++) {
                double ang = 2 * Math.PI / count * i;
                double cx = Math.cos(ang) * rad;
                double cz = Math.sin(ang) * rad;
                Location bl = at.clone().add(cx, 0, cz);
                // Adding the layer to the index shifts the material order from ring to ring.
                Material m = fire[(layer + i) % fire.length];
                BlockDisplay bd = at.getWorld().spawn(bl, BlockDisplay.class, d -> {
                    d.setBlock(m.createBlockData());
                    d.setBrightness(new Display.Brightness(15, 15));
                    d.setViewRange(90f);
                    d.setInterpolationDelay(0);
                    // The 16-tick interpolation set here controls how long the shrink scheduled
                    // below takes.
                    d.setInterpolationDuration(16);
                    float size = 6f;
                    d.setTransformation(new Transformation(new Vector3f(-size / 2f, -size / 2f, -size / 2f),
                            new Quaternionf(), new Vector3f(size, size, size), new Quaternionf()));
                });
                ringBlocks.add(bd);
            }
        }
        // shrink the ring blocks away over their interpolation time
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Waiting one tick lets clients receive the full 6-block size first, so the new
            // transform animates down to 0.04 over the 16 ticks.
            for (BlockDisplay bd : ringBlocks) {
                if (!bd.isValid()) continue;
                bd.setInterpolationDelay(0);
                bd.setTransformation(new Transformation(new Vector3f(-0.02f, -0.02f, -0.02f), new Quaternionf(),
                        new Vector3f(0.04f, 0.04f, 0.04f), new Quaternionf()));
            }
        }, 1L);
        // The ring cubes are removed at tick 18, after their 16-tick shrink has finished.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (BlockDisplay bd : ringBlocks) if (bd.isValid()) bd.remove();
        }, 18L);
        // Smoke starts at tick 18, just as the ring disappears.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            List<BlockDisplay> smokeBlocks = new ArrayList<>();
            List<double[]> smokeDir = new ArrayList<>();
            int puffs = 44;
            for (int i = 0; i < puffs; i++) {
                double ang = 2 * Math.PI / puffs * i;
                double cx = Math.cos(ang);
                double cz = Math.sin(ang);
                smokeDir.add(new double[]{cx, cz});
                // The puffs start on a circle at half the radius, 2 blocks above the centre.
                Location bl = at.clone().add(cx * (radius * 0.5), 2.0, cz * (radius * 0.5));
                Material m = smoke[i % smoke.length];
                BlockDisplay bd = at.getWorld().spawn(bl, BlockDisplay.class, d -> {
                    d.setBlock(m.createBlockData());
                    // Block light 6 and sky light 0 keep the smoke dim whatever the time of day.
                    d.setBrightness(new Display.Brightness(6, 0));
                    d.setViewRange(90f);
                    d.setInterpolationDelay(0);
                    d.setInterpolationDuration(40);
                    d.setTransformation(new Transformation(new Vector3f(-1f, -1f, -1f), new Quaternionf(),
                            new Vector3f(2f, 2f, 2f), new Quaternionf()));
                });
                smokeBlocks.add(bd);
            }
            // push the smoke outward and up while it grows
            final float smokeSize = 9f;
            for (int i = 0; i < smokeBlocks.size(); i++) {
                BlockDisplay bd = smokeBlocks.get(i);
                if (!bd.isValid()) continue;
                double[] dv = smokeDir.get(i);
                // Each puff is moved to 1.4 times the radius along its own direction and 8 blocks
                // up. Its transform is then set to a 9-block cube centred on its position, with
                // the 40-tick interpolation set at spawn.
                bd.teleport(at.clone().add(dv[0] * radius * 1.4, 8.0, dv[1] * radius * 1.4));
                bd.setInterpolationDelay(0);
                bd.setTransformation(new Transformation(new Vector3f(-smokeSize / 2f, -smokeSize / 2f, -smokeSize / 2f),
                        new Quaternionf(), new Vector3f(smokeSize, smokeSize, smokeSize), new Quaternionf()));
            }
            at.getWorld().spawnParticle(Particle.LARGE_SMOKE, at, 160, radius * 0.6, 4.0, radius * 0.6, 0.02, null, true);
            at.getWorld().spawnParticle(Particle.ASH, at, 200, radius * 0.6, 4.0, radius * 0.6, 0.02, null, true);
            // The smoke is removed 40 ticks after it spawns, which is 58 ticks after the
            // explosion.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                for (BlockDisplay bd : smokeBlocks) if (bd.isValid()) bd.remove();
            }, 40L);
        }, 18L);
        // An array holds the shell counter so the anonymous runnable can change it.
        int[] shell = {0};
        new BukkitRunnable() {
            public void run() {
                try {
                    // two spherical shells per tick, each one block thick
                    for (int pass = 0; pass < 2 && shell[0] <= radius; pass++) {
                        int r = shell[0]++;
                        // Every block in the (2r+1)-wide cube is tested, and only those within
                        // half a block of distance r are kept. That makes a shell one block thick;
                        // r = 0 is just the centre block.
                        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                            if (d < r - 0.5 || d > r + 0.5) continue;
                            Location bl = at.clone().add(dx, dy, dz);
                            if (!loaded(bl)) continue;
                            Block b = bl.getBlock();
                            Material m = b.getType();
                            if (m.isAir() || unbreakable(m)) continue;
                            // About 4% of cleared blocks are thrown as falling blocks that drop no
                            // items and hurt no entities.
                            if (Math.random() < 0.04) {
                                FallingBlock fb = b.getWorld().spawnFallingBlock(b.getLocation().add(0.5, 0.5, 0.5),
                                        b.getBlockData());
                                fb.setDropItem(false);
                                fb.setHurtEntities(false);
                                Vector out = b.getLocation().add(0.5, 0.5, 0.5).toVector().subtract(at.toVector());
                                // The centre block gives a zero vector, which cannot be
                                // normalized, so a fixed diagonal direction is used there.
                                if (out.lengthSquared() < 0.01) out = new Vector(1, 1, 1);
                                // setY replaces the vertical part after scaling, so each block
                                // flies outward at about 2.4 with an upward speed between 1.1 and
                                // 2.1.
                                fb.setVelocity(out.normalize().multiply(2.4).setY(1.1 + Math.random()));
                            }
                            // Every block the shell reaches is cleared without physics, whether or
                            // not it was thrown.
                            b.setType(Material.AIR, false);
                        }
                    }
                    if (shell[0] > radius) cancel();
                } catch (Throwable ex) {
                    plugin.getLogger().warning("Open Furnace aborted: " + ex);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** one huge blade that tunnels through blocks and hits everything within 20 blocks of its path. */
    public static void dismantle120(UltimateSukuna plugin, Player p) {
        if (plugin.data.getLevel(p.getUniqueId()) < 2) {
            p.sendActionBar(Component.text("§0120% locked - reach level 2"));
            return;
        }
        // The 30 s cooldown starts here, after the level gate.
        if (!ready(p, "120", 30000L)) return;
        voiceline(p, "dismantle120");
        Vector dir = p.getEyeLocation().getDirection().normalize();
        Location start = p.getEyeLocation().add(dir.clone().multiply(3.0));
        p.swingMainHand();
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.4f, 0.5f);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2.0f, 0.4f);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.2f, 0.6f);
        final double length = 200.0;
        final double thick = 1.6;
        // The blade is created at roll 0 with a length of 200 and is moved each tick; it is not
        // redrawn.
        Slash.Blade blade = Slash.create(start, dir, 0f, length, thick, plugin.data.getRimBlock(p.getUniqueId(), "120"),
                plugin.data.getCoreBlock(p.getUniqueId(), "120"));
        try {
            if (blade.core != null) blade.core.setViewRange(500f);
            if (blade.rim != null) blade.rim.setViewRange(500f);
        } catch (Throwable ignored) {}
        new BukkitRunnable() {
            Location point = start.clone();
            double traveled = 0;
            final Set<UUID> hit = new HashSet<>();

            public void run() {
                try {
                    // Each tick covers up to 16 steps of 2 blocks, 32 blocks in all, so the
                    // 800-block path takes 25 ticks.
                    for (int step = 0; step < 16 && traveled < 800.0; step++) {
                        point.add(dir.clone().multiply(2.0));
                        traveled += 2.0;
                        int br = 2;
                        // Each step clears a 5×5×5 cube around the point without physics, sparing
                        // only bedrock, not the wider unbreakable set that cut respects.
                        for (int bx = -br; bx <= br; bx++) for (int by = -br; by <= br; by++) for (int bz = -br; bz <= br; bz++) {
                            Block bb = point.clone().add(bx, by, bz).getBlock();
                            if (!bb.getType().isAir() && bb.getType() != Material.BEDROCK) bb.setType(Material.AIR, false);
                        }
                        // Here the 20-block box is used as it is, with no sphere test. The hit set
                        // limits each entity to one 100-damage pierce per cast.
                        for (Entity ent : point.getWorld().getNearbyEntities(point, 20.0, 20.0, 20.0)) {
                            if (!(ent instanceof LivingEntity e) || e == p || hit.contains(e.getUniqueId())) continue;
                            hit.add(e.getUniqueId());
                            pierce(p, e, 100.0);
                        }
                        // Non-living clutter within the same 20-block box is removed at every
                        // step.
                        shredEntities(p, point, 20.0);
                    }
                    // The blade display moves once per tick, after all 16 steps.
                    blade.move(point);
                    if (traveled >= 800.0) {
                        blade.remove();
                        cancel();
                    }
                } catch (Throwable ex) {
                    blade.remove();
                    plugin.getLogger().warning("120% aborted: " + ex);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** rotation that turns local +z into the player's look direction. */
    private static Quaternionf faceQuat(float yaw, float pitch) {
        // Minecraft yaw 0 faces +z and grows clockwise, hence the negation: yaw 90 turns +z into
        // (-1, 0, 0), which is where a yaw-90 player faces. Rotating +z about x by a positive
        // pitch tilts it toward -y, matching the rule that positive pitch looks down. The pitch
        // turn is applied to the vector first, then the yaw.
        return new Quaternionf().rotateY((float) Math.toRadians(-yaw)).rotateX((float) Math.toRadians(pitch));
    }

    private static Vector rotate(Vector v, float yaw, float pitch) {
        // The vector is changed to JOML floats, rotated, and changed back, so results carry float
        // precision.
        Vector3f jv = new Vector3f((float) v.getX(), (float) v.getY(), (float) v.getZ());
        faceQuat(yaw, pitch).transform(jv);
        return new Vector(jv.x, jv.y, jv.z);
    }

    public static void shutdownAll() {
        // Only cooldowns and locks are reset; the Cleave selections and the CYCLE_AT counter stay.
        COOLDOWNS.clear();
        GLOBAL_LOCK.clear();
    }
}
