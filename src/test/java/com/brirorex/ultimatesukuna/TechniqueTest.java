/*
 * Exercises every equippable technique: left-click firing rules, Dismantle, its charged form,
 * Instant Dismantle, Cleave and its depth, Fuga, and 120% Dismantle. The vessel helper awakens a
 * player, selects an empty slot, equips through the menu and only then sets the level. Zombies are
 * spawned from the console and found by the id it prints. BlockDisplay entities show the blades in
 * flight, so their count and materials show what a technique drew. A second click prints the
 * cooldown left as "◆ Ns", and "tick n" advances time so blades travel and expire.
 */
package com.brirorex.ultimatesukuna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test has its own vessel names, since cooldowns and Cleave depth are kept per player for the whole run. Every
 * hit lands 0.01 more than its damage: the tiny hit that credits the caster.
 */
class TechniqueTest {
    @TempDir
    Path dir;

    /** A vessel of that level with empty hands and the technique in that menu slot equipped. */
    private static Player vessel(Sim sim, String name, int level, int slot) {
        // Awakening puts the Shrine in slot 0, so scrolling to 1 leaves the hand empty. The click
        // happens at level 3, before setLevel, so no menu gate blocks equipping.
        sim.run("join " + name, "console /awaken " + name, name + " scroll 1", name + " /sukuna", name + " click " + slot);
        Player p = sim.player(name);
        sim.plugin.getData().setLevel(p.getUniqueId(), level);
        return p;
    }

    private static LivingEntity zombie(Sim sim, String at) {
        // The number after the first "#" in the spawn output is the entity id, used to pick out
        // the new zombie.
        String out = sim.run("spawn zombie " + at);
        int id = Integer.parseInt(out.substring(out.indexOf('#') + 1));
        return (LivingEntity) sim.server.getWorld().getEntities().stream().filter(e -> e.getEntityId() == id)
                .findFirst().orElseThrow();
    }

    /** A zombie of that much health, more than a zombie's own 20. */
    private static LivingEntity zombie(Sim sim, String at, double health) {
        LivingEntity z = zombie(sim, at);
        // Max health is raised first because Bukkit refuses a setHealth above the current maximum.
        z.getAttribute(Attribute.MAX_HEALTH).setBaseValue(health);
        z.setHealth(health);
        return z;
    }

    private static List<Material> displays(Sim sim) {
        return sim.server.getWorld().getEntities().stream().filter(e -> e instanceof BlockDisplay)
                .map(e -> ((BlockDisplay) e).getBlock().getMaterial()).toList();
    }

    private static Material block(Sim sim, int x, int y, int z) { return sim.server.getWorld().getType(x, y, z); }

    @Test
    void leftClickFiresOnlyAnEquippedTechniqueWithEmptyHandsAndNotRightAfterADrop() throws Exception {
        Sim sim = new Sim(dir);
        // Slot 40 is Unequip, so Lefty fires nothing.
        vessel(sim, "Lefty", 3, 40);
        sim.run("Lefty left");
        assertTrue(displays(sim).isEmpty(), "nothing equipped");
        // Dismantle is equipped, but scrolling back to slot 0 puts the Shrine in hand.
        sim.run("Lefty /sukuna", "Lefty click 10", "Lefty scroll 0", "Lefty left");
        assertTrue(displays(sim).isEmpty(), "the Shrine in hand");
        // The granted finger is held and dropped, and a left click right after the drop must not
        // fire.
        sim.run("console /grant Lefty", "Lefty scroll 1", "Lefty drop", "Lefty left");
        assertTrue(displays(sim).isEmpty(), "just dropped");
        sim.run("tick 8", "Lefty left");
        // Eight ticks later the click fires, and Dismantle draws four displays: two core and two
        // rim blocks.
        assertEquals(4, displays(sim).size());
    }

    @Test
    void dismantleHitsOnceByLevelWithItsCooldownAndBlocks() throws Exception {
        Sim sim = new Sim(dir);
        Player p = vessel(sim, "Dis", 1, 10);
        // Setting the cleave core and the dismantle rim shows each technique keeps its own blocks;
        // the Dismantle blade shows only stone and black concrete.
        sim.run("Dis /cleave core glowstone", "Dis /outer rim dismantle black_concrete", "Dis /dismantle core stone");
        LivingEntity z = zombie(sim, "0.5 64 10.5");
        // A stone wall 7 wide and 4 high stands at z 20, behind the zombie at z 10.5.
        sim.run("fill -3 64 20 3 67 20 stone", "Dis left");
        List<Material> shown = displays(sim);
        assertEquals(2, shown.stream().filter(m -> m == Material.BLACK_CONCRETE).count(), shown.toString());
        assertEquals(2, shown.stream().filter(m -> m == Material.STONE).count(), shown.toString());
        // The cooldown left is rounded up, so 1.5 s reads as 2s.
        assertEquals("Dis [bar] ◆ 2s", sim.run("Dis left"), "1.5 s cooldown at level 1");
        sim.run("tick 4");
        // Level 1 deals 5 (20 to 15); the 0.02 tolerance covers the extra 0.01 credit hit.
        assertEquals(15, z.getHealth(), 0.02);
        assertTrue(displays(sim).isEmpty(), "gone after 150 blocks");
        // The wall is 7 × 4 = 28 blocks and stays whole at level 1.
        assertEquals("28 stone", sim.run("count -3 64 20 3 67 20 stone"), "level 1 cuts nothing");

        sim.plugin.getData().setLevel(p.getUniqueId(), 2);
        // Thirty ticks wait out the 1.5 s cooldown, and level 2 deals 8 (15 to 7).
        sim.run("tick 30", "Dis left", "tick 1");
        assertEquals(7, z.getHealth(), 0.05);
        assertEquals("Dis [bar] ◆ 1s", sim.run("Dis left"), "0.5 s cooldown at level 2");
        // An override of 2 takes the zombie from 7 to 5 at level 2.
        sim.run("tick 11", "Dis /dismantle damage 2", "Dis left", "tick 4");
        assertEquals(5, z.getHealth(), 0.05, "the override from level 2");
        assertNotEquals("28 stone", sim.run("count -3 64 20 3 67 20 stone"), "level 2 cuts");

        // Override 0 returns to the level default, and level 3 deals 15, more than the 5 left.
        sim.run("Dis /dismantle damage 0");
        sim.plugin.getData().setLevel(p.getUniqueId(), 3);
        sim.run("tick 10", "Dis left", "tick 4");
        assertTrue(z.isDead(), "15 at level 3");
        // Each material in turn is put in the blade's path at 0,65,8; only stone is cut, and the
        // others stay.
        for (Material m : new Material[]{Material.BEDROCK, Material.BARRIER, Material.REINFORCED_DEEPSLATE,
                Material.END_PORTAL, Material.END_PORTAL_FRAME, Material.COMMAND_BLOCK, Material.STONE}) {
            sim.server.getWorld().setType(0, 65, 8, m);
            sim.run("Dis left", "tick 4");
            assertEquals(m == Material.STONE ? Material.AIR : m, block(sim, 0, 65, 8), m.name());
        }
    }

    @Test
    void dismantleStrengthCutsAlongTheWholeBlade() throws Exception {
        Sim sim = new Sim(dir);
        Player p = vessel(sim, "Breaker", 3, 10);
        // The wall is 61 × 51 × 2, so the air count after one cut is the number of blocks removed.
        sim.run("fill -30 40 8 30 90 9 stone", "Breaker left", "tick 4");
        int normal = Integer.parseInt(sim.run("count -30 40 8 30 90 9 air").split(" ")[0]);
        sim.plugin.getData().setPowerBreak(p.getUniqueId(), true);
        sim.run("fill -30 40 8 30 90 9 stone", "Breaker left", "tick 4");
        int strong = Integer.parseInt(sim.run("count -30 40 8 30 90 9 air").split(" ")[0]);
        // With powerBreak on, the same swing removes more than four times as many blocks.
        assertTrue(normal > 0 && strong > 4 * normal, normal + " then " + strong);
    }

    @Test
    void chargedDismantleFiresAfterThreeSecondsOfSneakAndLocksEverything() throws Exception {
        Sim sim = new Sim(dir);
        vessel(sim, "Chanter", 3, 10);
        LivingEntity z = zombie(sim, "0.5 64 10.5", 100);
        // A left click while sneaking does nothing, and the 40-tick hold broken by unsneak starts
        // over. The new hold needs 60 ticks, so at 40 it has not fired yet.
        sim.run("Chanter sneak", "Chanter left", "tick 40", "Chanter unsneak", "tick 1", "Chanter sneak", "tick 40");
        assertEquals(100, z.getHealth(), "a click while sneaking and a broken hold do nothing");
        sim.run("tick 25");
        // At 65 ticks of hold the charged hit has dealt 75 (100 to 25).
        assertEquals(25, z.getHealth(), 0.02);
        // The charge leaves a 10 s cooldown that also blocks a plain left click.
        assertEquals("Chanter [bar] ◆ 10s", sim.run("Chanter unsneak", "Chanter left"));
    }

    @Test
    void instantDismantleStrikesTheTargetUnderTheCrosshair() throws Exception {
        Sim sim = new Sim(dir);
        Player p = vessel(sim, "Seer", 1, 12);
        // With nothing under the crosshair the click prints "—".
        assertEquals("Seer [bar] —", sim.run("Seer left"));
        LivingEntity z = zombie(sim, "0.5 64 60.5");
        // Two end crystals sit near the sight line to the zombie; the strike removes one of them,
        // so exactly one remains.
        sim.run("spawn end_crystal 2.5 64 61.5", "spawn end_crystal 8.5 64 60.5", "Seer left");
        // Level 1 deals 8 (20 to 12), and the earlier miss left no cooldown to block this strike.
        assertEquals(12, z.getHealth(), 0.02, "a miss cost no cooldown; 8 at level 1");
        assertFalse(displays(sim).isEmpty());
        assertEquals(1, sim.server.getWorld().getEntities().stream().filter(e -> e.typeName().equals("end_crystal")).count());
        // The strike starts a 3 s cooldown.
        assertEquals("Seer [bar] ◆ 3s", sim.run("Seer left"));
        sim.run("tick 10");
        assertTrue(displays(sim).isEmpty(), "the blades are gone");
        sim.plugin.getData().setLevel(p.getUniqueId(), 2);
        sim.run("tick 50", "Seer left");
        // Level 2 deals 12, taking the zombie from 12 to 0.
        assertEquals(0, z.getHealth(), "12 at level 2");
        // Turning to yaw 90 faces away from the zombie, so the next click misses.
        sim.run("Seer tp 0.5 64 0.5 90 0");
        assertEquals("Seer [bar] —", sim.run("Seer left"));
    }

    @Test
    void contactCleaveStrikesBesideTheTargetAndTheSwapKeyToo() throws Exception {
        Sim sim = new Sim(dir);
        Player p = vessel(sim, "Cutter", 1, 14);
        LivingEntity z = zombie(sim, "0.5 64 3.5");
        sim.run("Cutter left");
        // The default depth of 20 is capped to 15 at level 1: 20 to 5.
        assertEquals(5, z.getHealth(), 0.02, "20 capped to 15 at level 1");
        // The zombie faces away, so the caster is moved to its far side at z 4.9 and turned to yaw
        // ±180.
        assertEquals(4.9, p.getLocation().getZ(), 1e-9, "on the far side of a target that faces away");
        assertEquals(180, Math.abs(p.getLocation().getYaw()), 1e-3);
        // At level 1 and 15 damage the cooldown is 1.5 s, which reads as 2s.
        assertEquals("Cutter [bar] ◆ 2s", sim.run("Cutter swap"), "1.5 s at level 1 and 15");
        sim.run("tick 30", "Cutter swap");
        assertTrue(z.isDead(), "the swap-hands key strikes");
        sim.run("tick 30");
        // A Cleave miss prints "—" and still starts the cooldown, unlike Instant Dismantle.
        assertEquals("Cutter [bar] —\nCutter [bar] ◆ 2s", sim.run("Cutter left", "Cutter left"), "a miss costs the cooldown");
        sim.plugin.getData().setLevel(p.getUniqueId(), 3);
        // Raises Cutter's depth by 80, from 20 to 100.
        Techniques.adjustCleave(p, 80);
        LivingEntity big = zombie(sim, "0.5 64 2", 200);
        sim.run("tick 30", "Cutter left");
        assertEquals(100, big.getHealth(), 0.02, "100 at level 3");
        // This zombie faces the player, so the caster lands behind it at z 0.6, 1.4 short of its z
        // 2.
        assertEquals(0.6, p.getLocation().getZ(), 1e-9, "and behind one that faces the player");
        // At level 3 and 100 damage the cooldown is 5.25 s, rounded up to 6s.
        assertEquals("Cutter [bar] ◆ 6s", sim.run("Cutter left"), "5.25 s at level 3 and 100");
    }

    @Test
    void cleaveDepthStepsWithSneakAndScrollWithinItsBounds() throws Exception {
        Sim sim = new Sim(dir);
        Player p = vessel(sim, "Depth", 3, 14);
        // Without sneak, a scroll changes the held slot as usual.
        sim.run("Depth scroll 2");
        assertEquals(2, p.getInventory().getHeldItemSlot(), "a scroll without sneak is left alone");
        sim.run("Depth sneak");
        // While sneaking, a scroll toward a higher slot lowers the depth by 1 and toward a lower
        // slot raises it; the held slot stays 2.
        assertEquals("Depth [bar] Cleave · 19", sim.run("Depth scroll 3"));
        assertEquals("Depth [bar] Cleave · 20", sim.run("Depth scroll 1"));
        assertEquals(2, p.getInventory().getHeldItemSlot());
        for (int i = 0; i < 14; i++) sim.run("Depth scroll 3");
        // Past the lower bound each further step prints the minimum message.
        assertEquals("Depth [bar] MIN DAMAGE OUTPUT\nDepth [bar] MIN DAMAGE OUTPUT", sim.run("Depth scroll 3", "Depth scroll 3"));
        for (int i = 0; i < 94; i++) sim.run("Depth scroll 1");
        assertEquals("Depth [bar] MAX DAMAGE OUTPUT\nDepth [bar] MAX DAMAGE OUTPUT", sim.run("Depth scroll 1", "Depth scroll 1"));
        // The upper bound is 100, and cleaveDamage reads the depth back.
        assertEquals(100, Techniques.cleaveDamage(p));
        // With Dismantle equipped instead, a sneak-scroll changes the slot again.
        sim.run("Depth /sukuna", "Depth click 10", "Depth scroll 4");
        assertEquals(4, p.getInventory().getHeldItemSlot(), "only with Cleave equipped");
    }

    @Test
    void fugaChargesThenBlastsBySizeOfLevel() throws Exception {
        Sim sim = new Sim(dir);
        Player low = vessel(sim, "Kindling", 1, 16);
        assertEquals("Kindling [bar] Fuga locked - reach level 2", sim.run("Kindling left"));
        sim.plugin.getData().setLevel(low.getUniqueId(), 2);
        // Taking damage 10 ticks into the charge interrupts it on the next tick, yet the 90 s
        // cooldown has started.
        sim.run("Kindling left", "tick 10", "Kindling hurt 1");
        assertEquals("Kindling [bar] Fuga interrupted!", sim.run("tick 1"));
        assertEquals("Kindling [bar] ◆ 90s", sim.run("Kindling left"));

        vessel(sim, "Furnace", 2, 16);
        LivingEntity target = zombie(sim, "0.5 64 30.5"), near = zombie(sim, "15.5 64 30.5"),
                far = zombie(sim, "22.5 64 30.5");
        // Bedrock is placed under the target's column at y 55. After 40 ticks the Fuga arrow is
        // still in flight.
        sim.run("fill 0 55 30 0 55 30 bedrock", "Furnace left", "tick 40");
        assertTrue(displays(sim).size() > 0, "the arrow flies");
        sim.run("tick 3");
        // Three more ticks bring the blast: at level 2 the zombie 15 blocks aside dies, while the
        // one 22 blocks aside lives.
        assertTrue(target.isDead() && near.isDead() && !far.isDead());
        assertTrue(displays(sim).stream().noneMatch(m -> m == Material.YELLOW_CONCRETE), "the arrow is gone");
        sim.run("tick 12");
        // The crater reaches y 52, below the bedrock at y 55, which stays, but not down to y 45.
        assertEquals(Material.AIR, block(sim, 0, 52, 30));
        assertEquals(Material.BEDROCK, block(sim, 0, 55, 30));
        assertEquals(Material.STONE, block(sim, 0, 45, 30));

        vessel(sim, "Sun", 3, 16);
        // Yaw 0 faces +z, so the zombie at z -70.5 is 30 blocks ahead; at level 3 the one 25
        // blocks aside dies too.
        sim.run("Sun tp 0.5 64 -100.5 0 0");
        LivingEntity third = zombie(sim, "0.5 64 -70.5"), wide = zombie(sim, "25.5 64 -70.5");
        sim.run("Sun left", "tick 43");
        assertTrue(third.isDead() && wide.isDead(), "28 blocks at level 3");
    }

    @Test
    void dismantle120CutsATunnelAndHitsEachOnce() throws Exception {
        Sim sim = new Sim(dir);
        Player p = vessel(sim, "Full", 1, 22);
        assertEquals("Full [bar] 120% locked - reach level 2", sim.run("Full left"));
        sim.plugin.getData().setLevel(p.getUniqueId(), 2);
        // The 150-health zombie lies within the tunnel's reach, and the one at x 25.5 lies outside
        // it.
        LivingEntity z = zombie(sim, "15.5 64 300.5", 150), out = zombie(sim, "25.5 64 300.5");
        sim.run("fill 0 63 400 0 63 400 bedrock", "Full left");
        assertEquals(2, displays(sim).size());
        // The zombie is hit once for 100 (150 to 50), and after 26 ticks both displays are gone.
        sim.run("tick 26");
        assertEquals(50, z.getHealth(), 0.02);
        assertFalse(out.isDead());
        assertTrue(displays(sim).isEmpty());
        // The tunnel cuts up to z 399 and keeps the bedrock at z 400.
        assertEquals(Material.AIR, block(sim, 0, 63, 399));
        assertEquals(Material.BEDROCK, block(sim, 0, 63, 400));
        // Twenty-six ticks have passed since the cast, so the rounded-up remainder of the 30 s
        // cooldown may read 29 or 30.
        assertTrue(sim.run("Full left").matches("Full \\[bar] ◆ (29|30)s"), "a 30 s cooldown");
    }

    @Test
    void stopClearsCooldownsAndLocks() throws Exception {
        Sim sim = new Sim(dir);
        vessel(sim, "Restart", 3, 16);
        // The first click starts Fuga, and the second reports a cooldown beginning with 9, from
        // its 90 s.
        sim.run("Restart left");
        assertTrue(sim.run("Restart left").startsWith("Restart [bar] ◆ 9"));
        sim.server.stop();
        Sim again = new Sim(dir);
        // After the stop and a new Sim, the left click prints nothing, so no cooldown or lock came
        // back.
        assertEquals("Restart joined the game", again.run("join Restart", "Restart left"));
    }
}
