/*
 * Keeps all per-player state in in-memory maps keyed by UUID and mirrors them to vessels.yml. The
 * constructor loads the file once. setLevel, setPowerBreak, the damage, speed, rim and core
 * setters, awaken, consumeFinger and remove each rewrite the whole file through save. Level
 * changes from awaken and consumeFinger feed applyBuffs, which turns the stored level into max
 * health and hidden infinite potion effects; applyMalicious lays stronger amplifiers over those on
 * demand. Rim and core block choices share one map through name-derived UUID keys, so both persist
 * under the same YAML section.
 */
package com.brirorex.ultimatesukuna;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Player data & state, kept per vessel:
 *   • vessels  → who is a vessel
 *   • level    → technique level
 *   • fingers  → fingers eaten so far
 *
 *   first finger   → level 1
 *   15 fingers     → level 2
 *   awaken         → level 3
 *
 * Everything is persisted in vessels.yml.
 */
public class DataManager {

    /**
     * Used only for its data folder, which locates vessels.yml and is created on save if absent.
     */
    private final UltimateSukuna plugin;

    /**
     * Membership here is what isAwakened checks; a player joins on their first finger or on
     * awaken.
     */
    private final Set<UUID> vessels = new HashSet<>();
    /**
     * Vessels currently in Power Break mode.
     */
    private final Set<UUID> powerBreak = new HashSet<>();
    /**
     * Players with no entry read as level 0 through getLevel.
     */
    private final Map<UUID, Integer> level = new HashMap<>();
    private final Map<UUID, Integer> fingersEaten = new HashMap<>();
    /**
     * Finger count at which consumeFinger raises a vessel below level 2 to level 2.
     */
    public static final int LEVEL2_FINGERS = 15;

    /**
     * Current technique level (0 if none is stored).
     */
    public int getLevel(UUID id) {
        return level.getOrDefault(id, 0);
    }

    public void setLevel(UUID id, int lv) {
        // Buffs are not reapplied here; the new value only shows once applyBuffs next runs.
        level.put(id, lv);
        save();
    }

    public int getFingers(UUID id) {
        return fingersEaten.getOrDefault(id, 0);
    }

    /**
     * Per-vessel Dismantle dash speed (default 6).
     */
    private final Map<UUID, Double> dashSpeed = new HashMap<>();

    /**
     * Per-vessel chosen RIM block PER ABILITY ("dismantle" / "cleave"). Stored
     * under a derived UUID so one map / vessels.yml section keeps both banks.
     */
    private final Map<UUID, Material> rimBlock = new HashMap<>();
    /**
     * Bounds that setDismantleSpeed clamps to; SPEED_NORMAL is also the value read when nothing is
     * stored.
     */
    public static final double SPEED_NORMAL = 6.0;
    public static final double SPEED_MAX = 14.0;

    /**
     * Assigned before load runs in the constructor, since both load and save read it.
     */
    private final File file;

    public DataManager(UltimateSukuna plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "vessels.yml");
        // Fills the maps from disk before any getter can be called; with no file everything starts
        // empty.
        load();
    }

    // ---- vessels --------------------------------------------------------
    public boolean isAwakened(Player p) {
        // True for any vessel whatever its level, so a level-1 finger eater counts too.
        return vessels.contains(p.getUniqueId());
    }

    /**
     * Whether a vessel is currently in Power Break mode.
     */
    public boolean isPowerBreak(UUID id) {
        return powerBreak.contains(id);
    }

    public void setPowerBreak(UUID id, boolean on) {
        if (on) {
            powerBreak.add(id);
        } else {
            powerBreak.remove(id);
        }
        // Power Break state is written out as well, so it survives a restart.
        save();
    }

    // ---- per-vessel Dismantle damage ------------------------------------
    // Stored per vessel so it survives restarts.
    private final Map<UUID, Double> dmgOverride = new HashMap<>();

    public double getDismantleDamage(UUID id) {
        return dmgOverride.getOrDefault(id, 0.0);
    }

    public void setDismantleDamage(UUID id, double v) {
        // Negative inputs are stored as 0, the same value returned when no override exists.
        dmgOverride.put(id, Math.max(0, v));
        save();
    }

    public double getDismantleSpeed(UUID id) {
        // A vessel with no stored speed dashes at SPEED_NORMAL.
        return dashSpeed.getOrDefault(id, SPEED_NORMAL);
    }

    /**
     * Clamp to [normal, max].
     */
    public void setDismantleSpeed(UUID id, double v) {
        // For example 20 becomes 14 and 3 becomes 6; values from 6 to 14 pass through unchanged.
        double clamped = Math.max(SPEED_NORMAL, Math.min(SPEED_MAX, v));
        dashSpeed.put(id, clamped);
        save();
    }

    // ---- rim block (the faded outer plane) ------------------------------
    private static Material defaultRim(String ability) {
        // Both names map to black; any other string, dismantle included, falls back to red.
        switch (ability) {
            case "cleave":
            case "120":
                return Material.BLACK_CONCRETE;
            default:
                return Material.RED_CONCRETE;
        }
    }

    /**
     * Rim block for a given ability. Default: "cleave" / "120" = black,
     * everything else = red.
     */
    public Material getRimBlock(UUID id, String ability) {
        // The key is a name-based UUID built from the player UUID, a bar and the ability name, so
        // each ability gets its own entry in the one map, and the same inputs give the same key
        // again after a restart.
        return rimBlock.getOrDefault(
                UUID.nameUUIDFromBytes((id + "|" + ability).getBytes()),
                defaultRim(ability));
    }

    public void setRimBlock(UUID id, String ability, Material m) {
        // Overwrites only this ability's entry; other abilities keep their own choice or their
        // default.
        rimBlock.put(UUID.nameUUIDFromBytes((id + "|" + ability).getBytes()), m);
        save();
    }

    /**
     * Rim block for Dismantle.
     */
    public Material getRimBlock(UUID id) {
        // The one-argument form addresses the dismantle bank, so it reads red until changed.
        return getRimBlock(id, "dismantle");
    }

    public void setRimBlock(UUID id, Material m) {
        setRimBlock(id, "dismantle", m);
    }

    // ---- core block (the bright look-through plane) ----------------------
    /**
     * The bright core is WHITE concrete by default, independent of the rim.
     */
    public Material getCoreBlock(UUID id, String ability) {
        // Shares the rim map, but the hashed name carries a core marker, so a core choice for an
        // ability has its own key, separate from the rim key for that ability.
        return rimBlock.getOrDefault(
                UUID.nameUUIDFromBytes((id + "|core|" + ability).getBytes()),
                Material.WHITE_CONCRETE);
    }

    public void setCoreBlock(UUID id, String ability, Material m) {
        rimBlock.put(UUID.nameUUIDFromBytes((id + "|core|" + ability).getBytes()), m);
        save();
    }

    // ---- awaken: full jump straight to level 3 ---------------------------
    public void awaken(Player p) {
        // Set.add returns true only for a new vessel, so the shrine item is handed out once; an
        // existing vessel is still lifted to level 3.
        if (vessels.add(p.getUniqueId())) p.getInventory().addItem(UltimateSukuna.createShrineItem());
        level.put(p.getUniqueId(), 3);
        applyBuffs(p);
        save();
    }

    // ---- finger eating: +1 finger, maybe a new technique level -----------
    public void consumeFinger(Player p) {
        UUID id = p.getUniqueId();
        // Every finger is counted, including ones eaten after level 2 or after awakening.
        int n = fingersEaten.getOrDefault(id, 0) + 1;
        fingersEaten.put(id, n);
        // On the first finger the player becomes a vessel at level 1 and receives the shrine item.
        if (!vessels.contains(id)) {
            vessels.add(id);
            level.put(id, 1);
            p.getInventory().addItem(UltimateSukuna.createShrineItem());
        }
        // unlock next technique tier when reaching the finger threshold
        if (getLevel(id) < 2 && n >= LEVEL2_FINGERS) level.put(id, 2);
        // Buffs are recomputed after the level change so a new tier takes effect at once.
        applyBuffs(p);
        save();
    }

    // ---- remove -----------------------------------------------------------
    public void remove(Player p) {
        // Only the vessel, level and finger entries are dropped; Power Break, dash speed, damage
        // and block choices stay stored.
        vessels.remove(p.getUniqueId());
        level.remove(p.getUniqueId());
        fingersEaten.remove(p.getUniqueId());
        // Restores the base 20 max health and trims current health above it, so a level-2 vessel
        // at 34 drops to 20.
        p.getAttribute(Attribute.MAX_HEALTH).setBaseValue(20.0);
        if (p.getHealth() > 20) p.setHealth(20.0);
        // Covers each effect type that applyBuffs and applyMalicious can add.
        for (PotionEffectType t : new PotionEffectType[]{
                PotionEffectType.REGENERATION, PotionEffectType.RESISTANCE,
                PotionEffectType.STRENGTH, PotionEffectType.WATER_BREATHING,
                PotionEffectType.SPEED, PotionEffectType.JUMP_BOOST,
                PotionEffectType.HASTE}) {
            p.removePotionEffect(t);
        }
        save();
    }

    // ---- effects / stats ---------------------------------------------------
    /**
     * Apply buffs strictly by current level so an L1 vessel only gets the
     * level-2 effects from the 15th finger on.
     */
    public void applyBuffs(Player p) {
        // Non-vessels are left untouched.
        if (!isAwakened(p)) return;

        int lv = getLevel(p.getUniqueId());

        // max HP scales with level: L1 = 26 (13 hearts), L2 = 34 (17 hearts),
        // any other level = 60 (30 hearts).
        double hp = (lv == 1) ? 26 : (lv == 2 ? 34 : 60);
        p.getAttribute(Attribute.MAX_HEALTH).setBaseValue(hp);

        // Every tier: regeneration, water breathing, speed 2.
        hidden(p, PotionEffectType.REGENERATION, 0);
        hidden(p, PotionEffectType.WATER_BREATHING, 0);
        // Amplifiers are zero-based, so 1 here is Speed II while 0 elsewhere means level I.
        hidden(p, PotionEffectType.SPEED, 1);

        // Level 2 and up.
        if (lv >= 2) {
            hidden(p, PotionEffectType.RESISTANCE, 0);
            hidden(p, PotionEffectType.JUMP_BOOST, 0);
            hidden(p, PotionEffectType.HASTE, 0);
        }

        // Level 3: +Strength.
        if (lv >= 3) {
            hidden(p, PotionEffectType.STRENGTH, 0);
        }
    }

    /**
     * Malicious Shrine "malevolent" surge: extra Speed 4, Jump 3, Strength 3.
     */
    public void applyMalicious(Player p, boolean on) {
        // Turning the surge off re-adds the base amplifiers instead of removing the effects.
        if (!isAwakened(p)) return;
        if (on) {
            // Amplifiers 3, 2 and 2 give Speed IV, Jump Boost III and Strength III.
            hidden(p, PotionEffectType.SPEED, 3);
            hidden(p, PotionEffectType.JUMP_BOOST, 2);
            hidden(p, PotionEffectType.STRENGTH, 2);
        } else {
            // drop back to speed 2 / jump 1 / strength 1
            hidden(p, PotionEffectType.SPEED, 1);
            hidden(p, PotionEffectType.JUMP_BOOST, 0);
            hidden(p, PotionEffectType.STRENGTH, 0);
        }
    }

    private void hidden(Player p, PotionEffectType type, int amp) {
        // Infinite duration, marked ambient, with particles and the HUD icon both off, so the
        // buffs stay out of sight and never run out on their own.
        p.addPotionEffect(new PotionEffect(type, PotionEffect.INFINITE_DURATION,
                amp, true, false, false));
    }

    // ---- persistence -------------------------------------------------------
    private void load() {
        // A missing file leaves every map empty, which the getters answer with their defaults.
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        for (String id : cfg.getStringList("vessels")) {
            // An entry that is not a valid UUID string is skipped on its own, so one bad key does
            // not abort the rest of the load.
            try {
                vessels.add(UUID.fromString(id));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (cfg.isConfigurationSection("level"))
            for (String id : cfg.getConfigurationSection("level").getKeys(false)) {
                try {
                    level.put(UUID.fromString(id), cfg.getInt("level." + id));
                } catch (IllegalArgumentException ignored) {
                }
            }
        if (cfg.isConfigurationSection("fingers"))
            for (String id : cfg.getConfigurationSection("fingers").getKeys(false)) {
                try {
                    fingersEaten.put(UUID.fromString(id), cfg.getInt("fingers." + id));
                } catch (IllegalArgumentException ignored) {
                }
            }
        for (String id : cfg.getStringList("powerBreak")) {
            try {
                powerBreak.add(UUID.fromString(id));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (cfg.isConfigurationSection("dismantleSpeed"))
            for (String id : cfg.getConfigurationSection("dismantleSpeed").getKeys(false)) {
                try {
                    dashSpeed.put(UUID.fromString(id), cfg.getDouble("dismantleSpeed." + id));
                } catch (IllegalArgumentException ignored) {
                }
            }
        if (cfg.isConfigurationSection("dismantleDamage"))
            for (String id : cfg.getConfigurationSection("dismantleDamage").getKeys(false)) {
                try {
                    dmgOverride.put(UUID.fromString(id), cfg.getDouble("dismantleDamage." + id));
                } catch (IllegalArgumentException ignored) {
                }
            }
        if (cfg.isConfigurationSection("rimBlock"))
            for (String id : cfg.getConfigurationSection("rimBlock").getKeys(false)) {
                try {
                    // Names that matchMaterial cannot resolve are dropped; the key is taken as the
                    // derived UUID that save wrote.
                    Material m = Material.matchMaterial(cfg.getString("rimBlock." + id));
                    if (m != null) rimBlock.put(UUID.fromString(id), m);
                } catch (IllegalArgumentException ignored) {
                }
            }
    }

    /**
     * Rebuilds the whole document from memory on each call, so any entry removed from a map also
     * disappears from the file.
     */
    public void save() {
        YamlConfiguration cfg = new YamlConfiguration();
        // Sets are written as string lists and maps as one sub-key per UUID, mirroring what load
        // reads back.
        cfg.set("vessels", vessels.stream().map(UUID::toString).toList());
        for (Map.Entry<UUID, Integer> e : level.entrySet())
            cfg.set("level." + e.getKey(), e.getValue());
        for (Map.Entry<UUID, Integer> e : fingersEaten.entrySet())
            cfg.set("fingers." + e.getKey(), e.getValue());
        cfg.set("powerBreak", powerBreak.stream().map(UUID::toString).toList());
        for (Map.Entry<UUID, Double> e : dashSpeed.entrySet())
            cfg.set("dismantleSpeed." + e.getKey(), e.getValue());
        for (Map.Entry<UUID, Double> e : dmgOverride.entrySet())
            cfg.set("dismantleDamage." + e.getKey(), e.getValue());
        for (Map.Entry<UUID, Material> e : rimBlock.entrySet())
            cfg.set("rimBlock." + e.getKey(), e.getValue().name());
        try {
            // Creates the plugin data folder on the first save so cfg.save has somewhere to write.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            cfg.save(file);
        } catch (IOException ignored) {
        }
    }
}
