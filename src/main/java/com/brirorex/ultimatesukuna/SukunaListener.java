/*
 * Runs the per-player state for awakened players: the selected technique, three on/off toggles,
 * air-dash counts, sneak-charge ticks and drop timestamps, all kept in UUID-keyed collections. The
 * constructor reads toggles.yml and then starts three repeating tasks: a Dismantle charge checked
 * every tick, regeneration every second, and a flight-permission check every 5 ticks that makes
 * air dashes possible. Event handlers read this state and dispatch to Techniques, or open the
 * TechniqueGUI wheel, whose clicks change the state. Each GUI change and each quit rewrites
 * toggles.yml from memory.
 */
package com.brirorex.ultimatesukuna;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class SukunaListener implements Listener {

    private final UltimateSukuna plugin;
    private final DataManager data;
    /**
     * Maps a player to a technique key: "dismantle", "instant", "cleave", "fuga", "120" or "none".
     * A missing entry is treated as "none". Saved under the "active" section.
     */
    private final Map<UUID, String> active = new HashMap<>();
    /**
     * Each of these three sets holds the players with that toggle on, and each is saved as a list
     * of UUID strings.
     */
    private final Set<UUID> maliciousOn = new HashSet<>();
    private final Set<UUID> brutalOn = new HashSet<>();
    private final Set<UUID> gracefulOn = new HashSet<>();
    /**
     * Counts dashes used since the player last stood on the ground or in fluid. At 4, flight
     * permission is no longer granted, so no more dash events arrive.
     */
    private final Map<UUID, Integer> airDashes = new HashMap<>();
    /**
     * Counts consecutive ticks in which the player could charge. A value of 60 triggers the
     * release.
     */
    private final Map<UUID, Integer> sneakTicks = new HashMap<>();
    /**
     * Marks players whose charge already fired, so holding sneak doesn't fire again until they
     * lose eligibility.
     */
    private final Set<UUID> chantSpent = new HashSet<>();
    /**
     * Holds the system time in milliseconds of each player's last item drop. justDropped reads it.
     */
    private final Map<UUID, Long> lastDrop = new HashMap<>();
    private final File togglesFile;

    public SukunaListener(UltimateSukuna plugin, DataManager data) {
        this.plugin = plugin;
        this.data = data;
        // Must be assigned before loadToggles runs, since loading reads this file.
        this.togglesFile = new File(plugin.getDataFolder(), "toggles.yml");
        loadToggles();

        // Charged Dismantle: hold sneak empty-handed with Dismantle selected; a growing chant, then a charged Dismantle after 3s.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!data.isAwakened(p)) continue;
                UUID id = p.getUniqueId();
                // Only charges while sneaking empty-handed with Dismantle selected.
                boolean eligible = p.isSneaking() && handsEmpty(p)
                        && "dismantle".equals(active.get(id));
                // Losing eligibility, for example by releasing sneak, resets both the counter and
                // the spent flag, so the next hold starts a fresh charge.
                if (!eligible) {
                    sneakTicks.remove(id);
                    chantSpent.remove(id);
                    continue;
                }
                if (chantSpent.contains(id)) continue;
                // merge inserts 1 on the first tick and increments after that, so t is the length
                // of the current hold in ticks.
                int t = sneakTicks.merge(id, 1, Integer::sum);
                if (t > 20) { // visual chant starts after a 1s grace
                    Location at = p.getLocation().add(0, 1.1, 0);
                    // Scales particle spread from 0 to 1 over ticks 21 to 60. For example, t=40
                    // gives (40-20)/40 = 0.5, and t=60 gives 1.0.
                    double grow = Math.min(1.0, (t - 20) / 40.0);
                    at.getWorld().spawnParticle(Particle.DUST, at, 8, 0.6 * grow, 0.8 * grow, 0.6 * grow, 0,
                            new Particle.DustOptions(Color.fromRGB(6, 0, 8), 1.8f), true);
                    at.getWorld().spawnParticle(Particle.SMOKE, at, 3, 0.4, 0.5, 0.4, 0.01, null, true);
                    // Plays a sound every 10 ticks with pitch 0.5+grow, so the pitch rises from
                    // 0.75 at t=30 to 1.5 at t=60.
                    if (t % 10 == 0) p.getWorld().playSound(at, Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 0.5f,
                            0.5f + (float) grow);
                }
                // The task runs each tick, so 60 ticks is 3 seconds at the normal 20 ticks per
                // second. The flag is set and the counter cleared before the technique fires.
                if (t >= 60) { // 3s charged: release the charged Dismantle
                    chantSpent.add(id);
                    sneakTicks.remove(id);
                    Techniques.dismantle(plugin, p, true);
                }
            }
        }, 1L, 1L);

        // Heal 1 heart per second; never heals the dead.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!data.isAwakened(p)) continue;
                double max = p.getAttribute(Attribute.MAX_HEALTH).getValue();
                // Dead players (health 0) are skipped. The min caps healing at max health: with
                // max 20 and health 19.5, health becomes 20, not 21.5.
                if (p.getHealth() > 0 && p.getHealth() < max)
                    p.setHealth(Math.min(max, p.getHealth() + 2.0));
            }
        }, 20L, 20L);

        // Air dashes: up to 4 while airborne, re-granted on the ground or in fluid.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!data.isAwakened(p)) continue;
                // Creative and spectator players are skipped so their own flight permission is
                // never changed here.
                if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) continue;
                // Fluid is checked at the feet block and the block above, with isInWater as a
                // further check.
                Material feet = p.getLocation().getBlock().getType();
                Material legs = p.getLocation().add(0, 1, 0).getBlock().getType();
                boolean inFluid = feet == Material.WATER || feet == Material.LAVA
                        || legs == Material.WATER || legs == Material.LAVA
                        || p.isInWater(); // waterlogged / landing in shallow water
                // Landing resets the count and removes flight permission, so a jump on the ground
                // doesn't trigger a dash.
                if (p.isOnGround() || inFluid) {
                    airDashes.put(p.getUniqueId(), 0);
                    if (p.getAllowFlight()) p.setAllowFlight(false);
                } else if (airDashes.getOrDefault(p.getUniqueId(), 0) < 4 && !p.getAllowFlight()) {
                    // Granting flight while airborne makes the next double-jump fire
                    // PlayerToggleFlightEvent, which onFlightToggle cancels and turns into a dash.
                    p.setAllowFlight(true);
                }
            }
        }, 5L, 5L);
    }

    /** Reapply buffs, plus Malicious while it's toggled on. */
    public void refresh(Player p) {
        // Buffs are applied first and Malicious after, so the Malicious changes come last.
        data.applyBuffs(p);
        if (maliciousOn.contains(p.getUniqueId())) data.applyMalicious(p, true);
    }

    // ---- Air dash ------------------------------------------------------------
    /** True if the player is pressing back (sneaking as a fallback on older APIs). */
    private boolean isPressingBack(Player p) {
        // Catching Throwable also covers linkage errors such as NoSuchMethodError when
        // getCurrentInput is absent from the server API.
        try {
            return p.getCurrentInput().isBackward();
        } catch (Throwable e) {
            return p.isSneaking();
        }
    }

    /**
     * Both hands must hold air. Techniques fire only when this is true.
     */
    private boolean handsEmpty(Player p) {
        return p.getInventory().getItemInMainHand().getType().isAir()
                && p.getInventory().getItemInOffHand().getType().isAir();
    }

    private boolean justDropped(Player p) {
        Long t = lastDrop.get(p.getUniqueId());
        // Example: a drop at time 1000 and a click at 1300 gives 300 < 350, so the click counts as
        // just after a drop and no technique fires.
        return t != null && System.currentTimeMillis() - t < 350;
    }

    @EventHandler public void onDrop(PlayerDropItemEvent e) { lastDrop.put(e.getPlayer().getUniqueId(), System.currentTimeMillis()); }

    @EventHandler public void onJoin(PlayerJoinEvent e) {
        // Only awakened players get their buffs reapplied.
        Player p = e.getPlayer(); if (!data.isAwakened(p)) return;
        refresh(p); // applyBuffs + Malicious together
        // re-assert after 1s and 3s in case other plugins clear effects after join
        Bukkit.getScheduler().runTaskLater(plugin, () -> { if (p.isOnline()) refresh(p); }, 20L);
        Bukkit.getScheduler().runTaskLater(plugin, () -> { if (p.isOnline()) refresh(p); }, 60L);
    }
    @EventHandler public void onRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer(); if (!data.isAwakened(p)) return;
        // Waits 5 ticks after respawn before refreshing the player.
        Bukkit.getScheduler().runTaskLater(plugin, () -> { if (p.isOnline()) refresh(p); }, 5L);
    }
    // Persist toggles and player data on quit.
    @EventHandler public void onQuit(PlayerQuitEvent e) { saveToggles(); data.save(); }

    // Finger consumption, shrine opening and left-click technique firing.
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // PlayerInteractEvent fires once per hand. Keeping only the main-hand call stops one click
        // from acting twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player p = event.getPlayer();
        ItemStack held = event.getItem();
        Action a = event.getAction();
        boolean right = a == Action.RIGHT_CLICK_AIR || a == Action.RIGHT_CLICK_BLOCK;
        boolean left  = a == Action.LEFT_CLICK_AIR  || a == Action.LEFT_CLICK_BLOCK;

        // Eating a finger counts toward the next level.
        if (right && UltimateSukuna.isFinger(held)) {
            // Cancelling stops the normal item use, so the finger is used up by lowering the stack
            // by one.
            event.setCancelled(true);
            held.setAmount(held.getAmount() - 1);
            // Comparing the level before and after consumeFinger decides which message to show: a
            // new level, or finger progress.
            int before = data.getLevel(p.getUniqueId());
            data.consumeFinger(p);
            int after = data.getLevel(p.getUniqueId());
            if (after > before)
                p.sendMessage("\u00A74\u00A7lSUKUNA LEVEL " + after + " \u00A77reached.");
            else
                p.sendMessage("\u00A77Fingers consumed: \u00A7f" + data.getFingers(p.getUniqueId())
                        + "\u00A77/15 \u00A78(for level 2)");
            // Reapplies buffs so a new level takes effect at once.
            refresh(p);
            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 2.0f, 0.6f);
            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_RAVAGER_ROAR, 1.6f, 0.4f);
            p.getWorld().spawnParticle(Particle.DUST, p.getLocation().add(0, 1, 0), 160,
                    0.6, 1.2, 0.6, 0,
                    new Particle.DustOptions(Color.fromRGB(6, 0, 8), 2.4f), true);
            p.sendTitle("\u00A74\u00A7l\u2726 SUKUNA \u2726", "\u00A70Know your place, fool.", 10, 70, 20);
            return;
        }

        // Fingers work for anyone, but everything below needs an awakened player.
        if (!data.isAwakened(p)) return;

        // Open the shrine (shrine item, or sneak + right-click)
        if (right && (UltimateSukuna.isShrine(held) || p.isSneaking())) {
            // Denying both the clicked block and the held item stops a chest or a usable item from
            // acting alongside the wheel.
            event.setCancelled(true);
            // never also use the held item or the clicked block
            event.setUseInteractedBlock(Event.Result.DENY);
            event.setUseItemInHand(Event.Result.DENY);
            openGui(p);
            return;
        }

        // Active technique fires on LEFT-click ONLY with both hands empty (and not right after a drop).
        // While sneaking, Dismantle is left to the chant.
        if (left && !justDropped(p) && handsEmpty(p)) {
            String tech = active.get(p.getUniqueId());
            // Returns without cancelling, so with no technique the left-click behaves as normal.
            if (tech == null || tech.equals("none")) return;
            event.setCancelled(true);
            switch (tech) {
                // Unsneaked Dismantle fires at once. While sneaking the click is still cancelled,
                // but the tick task's charge does the firing.
                case "dismantle" -> { if (!p.isSneaking()) Techniques.dismantle(plugin, p, false); }
                case "instant" -> Techniques.instantDismantle(plugin, p);
                case "cleave" -> Techniques.contactCleave(plugin, p);
                case "fuga" -> Techniques.fuga(plugin, p);
                case "120" -> Techniques.dismantle120(plugin, p);
            }
        }
    }

    // Cleave: sneak and scroll the hotbar empty-handed to adjust it.
    @EventHandler
    public void onScroll(PlayerItemHeldEvent event) {
        Player p = event.getPlayer();
        if (!data.isAwakened(p)) return;
        // only while sneaking bare-handed with Cleave active;
        // otherwise the scroll is left alone so normal hotbar use isn't hijacked
        if (!p.isSneaking() || !"cleave".equals(active.get(p.getUniqueId())) || !handsEmpty(p)) return;
        // Wraps the slot change around the 9-slot hotbar. Slot 8 to 0 gives -8, which becomes +1.
        // Slot 0 to 8 gives 8, which becomes -1.
        int diff = event.getNewSlot() - event.getPreviousSlot();
        if (diff > 4) diff -= 9;
        if (diff < -4) diff += 9;
        // Cancelling keeps the selected hotbar slot unchanged while the scroll adjusts Cleave.
        event.setCancelled(true);
        // A negative diff (moving to a lower slot) raises the Cleave adjustment by 1. Any other
        // diff lowers it by 1.
        Techniques.adjustCleave(p, diff < 0 ? 1 : -1);
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player p = event.getPlayer();
        if (!data.isAwakened(p)) return;
        // If either hand holds something, the swap goes ahead as normal.
        if (!handsEmpty(p)) return; // don't eat a real F-swap
        event.setCancelled(true);
        if ("cleave".equals(active.get(p.getUniqueId())) && !p.isSneaking())
            Techniques.contactCleave(plugin, p); // swap-slot press = strike
        else if (p.isSneaking()) openGui(p); // F while sneaking = open technique wheel
    }

    @EventHandler
    public void onFlightToggle(PlayerToggleFlightEvent event) {
        Player p = event.getPlayer();
        if (!data.isAwakened(p)) return;
        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) return;
        int used = airDashes.getOrDefault(p.getUniqueId(), 0);
        // With all 4 dashes spent, the event is left alone. Flight permission is already withheld
        // by then, so this event would only come from elsewhere.
        if (used >= 4) return;                       // all 4 airborne dashes spent
        // Cancels the vanilla flight and removes permission at once. The 5-tick task grants it
        // again while dashes remain.
        event.setCancelled(true);
        p.setAllowFlight(false);
        p.setFlying(false);
        airDashes.put(p.getUniqueId(), used + 1);

        if (isPressingBack(p)) {
            // back-jump: fire backwards + keep a little lift
            Vector back = p.getEyeLocation().getDirection().normalize().multiply(-2.3);
            back.setY(0.35);
            p.setVelocity(back);
            // Clearing fall distance stops the fall damage built up before the dash from landing
            // with the player.
            p.setFallDistance(0);
            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_BREEZE_JUMP, 1.0f, 1.2f);
            p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation(), 14, 0.3, 0.2, 0.3, 0.04, null, true);
            return;
        }

        Vector look = p.getEyeLocation().getDirection().normalize();
        // Example: looking straight ahead along (0,0,1) gives a velocity of (0,0.25,1.45).
        p.setVelocity(look.multiply(1.45).add(new Vector(0, 0.25, 0)));
        p.setFallDistance(0);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_BREEZE_SHOOT, 0.9f, 1.3f);
        // A one-element array lets the lambda change its own tick counter.
        int[] t = {0};
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            // The post-increment check lets the trail run while t is 0 to 8, nine ticks in all.
            // The tenth run, or a logout, cancels the task.
            if (t[0]++ > 8 || !p.isOnline()) { task.cancel(); return; }
            Location at = p.getLocation().add(0, 0.9, 0);
            at.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, at, 4, 0.25, 0.25, 0.25, 0.005, null, true);
            at.getWorld().spawnParticle(Particle.SMOKE, at, 6, 0.3, 0.3, 0.3, 0.01, null, true);
            at.getWorld().spawnParticle(Particle.DUST, at, 5, 0.3, 0.3, 0.3, 0,
                    new Particle.DustOptions(Color.fromRGB(20, 18, 22), 1.6f), true);
        }, 1L, 1L);
    }

    // Brutal Launch: pressing sneak while grounded launches straight up, tearing up
    // a ring of ground below and flinging the blocks outward.
    @EventHandler
    public void onSneakLaunch(PlayerToggleSneakEvent event) {
        Player p = event.getPlayer();
        // Only the press (sneak turning on) counts, not the release. The player also needs Brutal
        // Launch on and must be on the ground.
        if (!event.isSneaking()) return;                 // only react to the press
        if (!data.isAwakened(p) || !brutalOn.contains(p.getUniqueId())) return;
        if (!p.isOnGround()) return;
        // A purely vertical velocity of 3.15.
        p.setVelocity(new Vector(0, 3.15, 0));
        p.setFallDistance(0);
        // rip up blocks in two rings below the takeoff point and fling them outward
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.6f, 0.6f);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_RAVAGER_ROAR, 1.0f, 0.5f);
        Location base = p.getLocation();
        // 26 evenly spaced angles, each 2π/26 apart.
        for (int i = 0; i < 26; i++) {
            double ang = (Math.PI * 2 / 26) * i;
            // r takes 1.0 and then 2.5 (the next step, 4.0, ends the loop), giving two rings one
            // block below the player.
            for (double r = 1.0; r <= 2.5; r += 1.5) {
                Location bl = base.clone().add(Math.cos(ang) * r, -1, Math.sin(ang) * r);
                // Chunk coordinates are the block coordinates shifted right by 4. Blocks in
                // unloaded chunks are skipped rather than read.
                if (!bl.getWorld().isChunkLoaded(bl.getBlockX() >> 4, bl.getBlockZ() >> 4)) continue;
                Block b = bl.getBlock();
                // Air has nothing to lift and bedrock is left in place.
                if (b.getType().isAir() || b.getType() == Material.BEDROCK) continue;
                // The falling block copies the block's data and is centred on it. It drops no item
                // and hurts no entities.
                FallingBlock fb = b.getWorld().spawnFallingBlock(b.getLocation().add(0.5, 0.5, 0.5), b.getBlockData());
                fb.setDropItem(false);
                fb.setHurtEntities(false);
                // Flings the block outward at 0.75 along its ring angle, with a random upward
                // speed from 0.55 to under 0.9.
                fb.setVelocity(new Vector(Math.cos(ang) * 0.75, 0.55 + Math.random() * 0.35, Math.sin(ang) * 0.75));
                // false skips physics updates for the blocks next to the removed one.
                b.setType(Material.AIR, false);
            }
        }
        base.getWorld().spawnParticle(Particle.EXPLOSION, base, 10, 1.5, 0.2, 1.5, 0, null, true);
        base.getWorld().spawnParticle(Particle.SMOKE, base, 40, 2.0, 0.3, 2.0, 0.06, null, true);
    }

    // Graceful Landing: negate fall damage while toggled on
    @EventHandler
    public void onFall(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player p) || !data.isAwakened(p)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!gracefulOn.contains(p.getUniqueId())) return;
        // Cancels only fall damage, and only while Graceful Landing is on.
        event.setCancelled(true);
        p.getWorld().spawnParticle(Particle.SMOKE, p.getLocation(), 12, 0.4, 0.1, 0.4, 0.02, null, true);
    }

    // ---- Technique wheel GUI -----------------------------------------------
    public void openGui(Player p) {
        UUID id = p.getUniqueId();
        // Builds a new wheel from a snapshot of the current state. Each change reopens it so it
        // shows new values.
        TechniqueGUI gui = new TechniqueGUI(p,
                active.getOrDefault(id, "none"),
                maliciousOn.contains(id),
                brutalOn.contains(id),
                gracefulOn.contains(id),
                Techniques.cleaveDamage(p),
                data.isPowerBreak(id));
        p.openInventory(gui.getInventory());
    }

    @EventHandler
    public void onGuiClick(InventoryClickEvent event) {
        // Clicks are cancelled anywhere while the wheel is open, including the player's own
        // inventory, so no items can be moved.
        if (!(event.getInventory().getHolder() instanceof TechniqueGUI)) return;
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player p)) return; // fail closed
        ItemStack clicked = event.getCurrentItem();
        // Only the wheel's own slots are buttons, not the player's inventory below it.
        if (clicked == null || event.getClickedInventory() != event.getInventory()) return;

        // Core techniques: radio buttons; Fuga & 120 unlock at level 2
        String pick = switch (clicked.getType()) {
            case NETHERITE_SWORD -> "dismantle";
            case SPECTRAL_ARROW -> "instant";
            case NETHERITE_AXE -> "cleave";
            case FIRE_CHARGE -> "fuga";
            case NETHERITE_INGOT -> "120";
            case BARRIER -> "none";
            default -> null;
        };
        // A non-null pick means a technique button. Fuga and 120 also need level 2.
        if (pick != null) {
            int lv = data.getLevel(p.getUniqueId());
            if ((pick.equals("fuga") || pick.equals("120")) && lv < 2) {
                p.sendActionBar(Component.text("§0Unlocks at level 2"));
                return;
            }
            // Stores the choice, saves it, and reopens the wheel to show the new selection.
            active.put(p.getUniqueId(), pick);
            saveToggles();
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 0.7f);
            openGui(p);
            return;
        }

        // Toggles: all but Brutal Launch unlock at level 2; reopen to show the new state
        int lv = data.getLevel(p.getUniqueId());
        // Toggle buttons. Item types matched by neither switch do nothing.
        switch (clicked.getType()) {
            case MAGMA_CREAM -> {
                if (lv < 2) { p.sendActionBar(Component.text("§0Malicious unlocks at level 2")); return; }
                toggle(maliciousOn, p, "§4Malicious");
                // Applies Malicious using the state just after the toggle.
                data.applyMalicious(p, maliciousOn.contains(p.getUniqueId()));
                openGui(p);
            }
            // Brutal Launch is the only toggle with no level gate.
            case PISTON -> { toggle(brutalOn, p, "§4Brutal Launch"); openGui(p); }
            case FEATHER -> {
                if (lv < 2) { p.sendActionBar(Component.text("§0Graceful Landing unlocks at level 2")); return; }
                toggle(gracefulOn, p, "§4Graceful Landing"); openGui(p);
            }
            case NETHERITE_SCRAP -> {
                if (lv < 2) { p.sendActionBar(Component.text("§0Block-breaking unlocks at level 2")); return; }
                // Block-breaking strength is kept in DataManager rather than in this class's sets.
                boolean now = !data.isPowerBreak(p.getUniqueId());
                data.setPowerBreak(p.getUniqueId(), now);
                p.sendActionBar(Component.text("§4Dismantle Strength §8" + (now ? "MAX" : "normal")));
                p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 0.6f);
                openGui(p);
            }
        }
    }

    /**
     * Flips membership, reports the new state on the action bar, and saves at once.
     */
    private void toggle(Set<UUID> set, Player p, String name) {
        if (set.contains(p.getUniqueId())) {
            set.remove(p.getUniqueId());
            p.sendActionBar(Component.text(name + " §8off"));
        } else {
            set.add(p.getUniqueId());
            p.sendActionBar(Component.text(name + " §8on"));
        }
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 0.6f);
        saveToggles();
    }

    // ---- Shrine persistence (toggles.yml) ----------------------------------
    // Loaded once at startup; saved on quit and on every GUI change.
    private void loadToggles() {
        // With no file, every toggle starts off and no technique is selected.
        if (!togglesFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(togglesFile);
        for (String key : new String[]{"malicious", "brutal", "graceful"}) {
            for (String id : cfg.getStringList(key)) {
                // Entries that aren't valid UUID strings are skipped, so one bad line doesn't stop
                // the load.
                try { setFor(key).add(UUID.fromString(id)); } catch (IllegalArgumentException ignored) { }
            }
        }
        // Each key under "active" is a UUID, and its string value is stored unchanged as the
        // technique.
        ConfigurationSection sec = cfg.getConfigurationSection("active");
        if (sec != null)
            for (String id : sec.getKeys(false))
                try { active.put(UUID.fromString(id), sec.getString(id)); } catch (IllegalArgumentException ignored) { }
    }

    private Set<UUID> setFor(String key) {
        // Any key other than "malicious" or "brutal" maps to gracefulOn. Only the three known keys
        // are passed in.
        return switch (key) {
            case "malicious" -> maliciousOn;
            case "brutal" -> brutalOn;
            default -> gracefulOn;
        };
    }

    private void saveToggles() {
        // Starts from an empty config, so each save rewrites the whole file from memory.
        YamlConfiguration cfg = new YamlConfiguration();
        for (String key : new String[]{"malicious", "brutal", "graceful"})
            cfg.set(key, setFor(key).stream().map(UUID::toString).toList());
        for (Map.Entry<UUID, String> en : active.entrySet())
            cfg.set("active." + en.getKey(), en.getValue());
        try {
            // Creates the data folder first if it is missing, so the save has somewhere to write.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            cfg.save(togglesFile);
        } catch (IOException ignored) { }
    }
}
