/*
 * Covers becoming a vessel and keeping it. The tests check the finger recipe, the op-only grant,
 * awaken and disempower commands, and eating fingers up to level 2. They also check vessel-only
 * regeneration and buffs reapplied at join, respawn and on a timer, and data saved across a
 * restart. Max health and potion amplifiers are read off the player after Sim runs each step.
 */
package com.brirorex.ultimatesukuna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VesselTest {
    @TempDir
    Path dir;

    /**
     * Reads the attribute's value, modifiers included, not just its base.
     */
    private static double max(Player p) { return p.getAttribute(Attribute.MAX_HEALTH).getValue(); }

    /**
     * Returns the amplifier of the first effect of that type, or -1 when none is active.
     */
    private static int amp(Player p, PotionEffectType t) {
        return p.getActivePotionEffects().stream().filter(e -> e.getType() == t).mapToInt(e -> e.getAmplifier())
                .findFirst().orElse(-1);
    }

    @Test
    void theRecipeCraftsAFingerFromItsGridOnly() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve");
        // The grid in row order has gold at the corners, red dye on the edges and the eye in the
        // middle. The result has the fermented spider eye material, and isFinger tells it apart.
        assertEquals("Steve crafted fermented_spider_eye x1", sim.run("Steve craft gold_ingot red_dye gold_ingot "
                + "red_dye fermented_spider_eye red_dye gold_ingot red_dye gold_ingot"));
        assertTrue(UltimateSukuna.isFinger(sim.player("Steve").getInventory().getItem(0)));
        // Swapping the gold and dye positions crafts nothing, so the shape matters.
        assertTrue(sim.run("Steve craft red_dye gold_ingot red_dye gold_ingot fermented_spider_eye gold_ingot "
                + "red_dye gold_ingot red_dye").contains("crafted nothing"));
    }

    @Test
    void opCommandsRefuseNonOpsMissingAndOfflinePlayers() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve");
        for (String c : new String[]{"grant", "awaken", "disempower"}) {
            // A non-op is refused, the console without a name gets usage, and an offline name is
            // refused.
            assertEquals("Steve <- Op only.", sim.run("Steve /" + c + " Steve"));
            assertTrue(sim.run("console /" + c).startsWith("console <- /" + c + " <player>"));
            assertEquals("console <- Not online.", sim.run("console /" + c + " Bob"));
        }
        // None of these commands changed Steve: he is not awakened and got no finger.
        assertFalse(sim.plugin.getData().isAwakened(sim.player("Steve")));
        assertTrue(sim.player("Steve").getInventory().getItem(0) == null);
    }

    @Test
    void eatingFingersMakesAVesselAndTheFifteenthRaisesLevelTwo() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve", "op Steve");
        Player p = sim.player("Steve");
        // Op lets Steve run /grant on himself below.
        assertEquals("console <- Gave a Cursed Finger to Steve", sim.run("console /grant Steve"));
        String out = sim.run("Steve right");
        assertTrue(out.contains("Steve <- SUKUNA LEVEL 1 reached.") && out.contains("[title] ✦ SUKUNA ✦"), out);
        assertEquals(26, max(p));
        assertEquals(1, amp(p, PotionEffectType.SPEED));
        assertEquals(0, amp(p, PotionEffectType.REGENERATION));
        assertEquals(0, amp(p, PotionEffectType.WATER_BREATHING));
        // The only finger is eaten, and the Shrine a new vessel gets lands in the emptied hand.
        assertTrue(UltimateSukuna.isShrine(p.getInventory().getItemInMainHand()));

        // The Shrine now fills slot 0, so the 14 new fingers stack in slot 1.
        for (int i = 0; i < 14; i++) sim.run("Steve /grant Steve");
        sim.run("Steve scroll 1");
        assertEquals(14, p.getInventory().getItem(1).getAmount());
        // Each eaten finger counts toward 15 for level 2, and the message shows the running total.
        assertTrue(sim.run("Steve right").contains("Steve <- Fingers consumed: 2/15 (for level 2)"));
        assertEquals(13, p.getInventory().getItem(1).getAmount());
        for (int i = 0; i < 12; i++) sim.run("Steve right");
        assertEquals(1, sim.plugin.getData().getLevel(p.getUniqueId()));
        // The fifteenth finger reaches level 2: 34 max health, plus resistance, jump boost and
        // haste at amplifier 0.
        assertTrue(sim.run("Steve right").contains("SUKUNA LEVEL 2 reached."));
        assertEquals(34, max(p));
        for (PotionEffectType t : new PotionEffectType[]{PotionEffectType.RESISTANCE, PotionEffectType.JUMP_BOOST,
                PotionEffectType.HASTE}) assertEquals(0, amp(p, t));

        assertTrue(p.getInventory().getItemInMainHand().getType().isAir());
        p.getInventory().setItem(1, new ItemStack(Material.FERMENTED_SPIDER_EYE));
        // A plain fermented spider eye is not eaten: nothing is printed, the count stays 15 and
        // the stack stays at 1.
        assertEquals("", sim.run("Steve right"), "a plain eye is no finger");
        assertEquals(15, sim.plugin.getData().getFingers(p.getUniqueId()));
        assertEquals(1, p.getInventory().getItem(1).getAmount());
    }

    @Test
    void awakenAndDisempower() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve");
        Player p = sim.player("Steve");
        // Awakening sets level 3 with 60 max health, strength I (amplifier 0) and the Shrine in
        // slot 0.
        assertEquals("console <- Steve awakened to max Sukuna (level 3).", sim.run("console /awaken Steve"));
        assertEquals(3, sim.plugin.getData().getLevel(p.getUniqueId()));
        assertEquals(60, max(p));
        assertEquals(0, amp(p, PotionEffectType.STRENGTH));
        assertTrue(UltimateSukuna.isShrine(p.getInventory().getItem(0)));

        // Disempower clears the level, puts max health and health back to 20 and removes every
        // effect.
        assertEquals("console <- Disempowered Steve", sim.run("console /disempower Steve"));
        assertFalse(sim.plugin.getData().isAwakened(p));
        assertEquals(0, sim.plugin.getData().getLevel(p.getUniqueId()));
        assertEquals(20, max(p));
        assertEquals(20, p.getHealth());
        assertTrue(p.getActivePotionEffects().isEmpty());
    }

    @Test
    void regenerationHealsVesselsOnlyUpToMaxAndNeverTheDead() throws Exception {
        Sim sim = new Sim(dir);
        // Both players take 3. Within 20 ticks the vessel heals 2 (17 to 19), and Alex stays at
        // 17.
        sim.run("join Steve", "join Alex", "console /awaken Steve", "Steve hurt 3", "Alex hurt 3", "tick 20");
        assertEquals(19, sim.player("Steve").getHealth());
        assertEquals(17, sim.player("Alex").getHealth());
        // From 59 with a maximum of 60, healing stops at 60.
        sim.player("Steve").setHealth(59);
        sim.run("tick 20");
        assertEquals(60, sim.player("Steve").getHealth());
        // A vessel at 0 health is not healed.
        sim.run("Steve hurt 60", "tick 40");
        assertEquals(0, sim.player("Steve").getHealth());
    }

    @Test
    void joinAndRespawnReapplyBuffsAndMalicious() throws Exception {
        Sim sim = new Sim(dir);
        // Malicious at level 3 gives speed amplifier 3 (IV).
        sim.run("join Steve", "console /awaken Steve", "Steve /sukuna", "Steve click 29");
        Player p = sim.player("Steve");
        assertEquals(3, amp(p, PotionEffectType.SPEED));
        // The effect is removed while Steve is offline, and joining reapplies it.
        sim.run("quit Steve");
        p.removePotionEffect(PotionEffectType.SPEED);
        sim.run("join Steve");
        assertEquals(3, amp(p, PotionEffectType.SPEED), "at join");
        // With the effect stripped again, each wait of 20 or 40 ticks must see it reapplied by a
        // timer.
        for (int ticks : new int[]{20, 40}) {
            p.removePotionEffect(PotionEffectType.SPEED);
            sim.run("tick " + ticks);
            assertEquals(3, amp(p, PotionEffectType.SPEED), "after " + ticks + " more ticks");
        }
        // Right after respawn max health is the default 20; five ticks later the level-3 60 and
        // strength III from Malicious are back.
        sim.run("Steve hurt 100", "respawn Steve");
        assertEquals(20, max(p));
        sim.run("tick 5");
        assertEquals(60, max(p));
        assertEquals(2, amp(p, PotionEffectType.STRENGTH));
    }

    @Test
    void vesselsAndTogglesSurviveARestart() throws Exception {
        Sim first = new Sim(dir);
        first.run("join Steve", "console /grant Steve", "Steve right", "Steve /sukuna", "Steve click 10", "quit Steve");
        // Quitting writes vessels.yml before any stop.
        assertTrue(dir.resolve("plugins/UltimateSukuna/vessels.yml").toFile().exists(), "quit saves");
        first.run("join Alex", "console /awaken Alex");
        first.server.stop();

        Sim second = new Sim(dir);
        second.run("join Steve", "join Alex");
        Player steve = second.player("Steve");
        // Effects are stripped so the rejoin must reapply them from the loaded data.
        steve.getActivePotionEffects().forEach(e -> steve.removePotionEffect(e.getType()));
        second.run("quit Steve", "join Steve");
        // After the stop, Steve's level, finger count and equipped Dismantle, and Alex's level 3,
        // are all read back from the file.
        assertEquals(1, second.plugin.getData().getLevel(steve.getUniqueId()));
        assertEquals(1, second.plugin.getData().getFingers(steve.getUniqueId()));
        assertEquals(1, amp(steve, PotionEffectType.SPEED));
        assertEquals(3, second.plugin.getData().getLevel(second.player("Alex").getUniqueId()));
        assertTrue(second.run("Steve /sukuna", "menu Steve").contains("DISMANTLE | ✔ EQUIPPED"));
    }
}
