/*
 * Drives the technique menu through console lines fed to Sim, comparing what each run prints with
 * the expected lines. Players join and get a finger or an awakening. They open the menu by command
 * or by item gestures and click slots; "menu <name>" dumps each slot as "menu <slot>: <material> |
 * <name> | <state>". The tests cover who may open the menu, level gates on techniques and
 * passives, and clamping of dismantle speed and damage. Two tests stop the server and build a
 * second Sim on the same directory, so saved toggles and blocks must load back.
 */
package com.brirorex.ultimatesukuna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTest {
    /**
     * JUnit injects a fresh directory per test, and a restart inside one test reuses it so saved
     * data carries over.
     */
    @TempDir
    Path dir;

    /**
     * status prints several lines, and the second, at index 1, is the effect list, so callers
     * compare that line alone.
     */
    private static String effects(Sim sim, String name) { return sim.run("status " + name).split("\n")[1]; }

    @Test
    void theMenuOpensForVesselsOnlyInFourWays() throws Exception {
        Sim sim = new Sim(dir);
        // Only Steve is made a vessel; Alex stays an ordinary player for the refusal checks.
        sim.run("join Steve", "join Alex", "console /awaken Steve");
        Player steve = sim.player("Steve"), alex = sim.player("Alex");
        assertEquals("console <- Players only.", sim.run("console /sukuna"));
        assertEquals("Alex <- You are not a vessel.", sim.run("Alex /sukuna"));
        // Sneak, right-click and swap-hands with empty hands, then a right-click holding a Shrine
        // in slot 0, must all leave a non-vessel with no open inventory.
        sim.run("Alex sneak", "Alex right", "Alex swap");
        alex.getInventory().setItem(0, UltimateSukuna.createShrineItem());
        sim.run("Alex unsneak", "Alex right");
        assertNull(alex.getOpenInventory());

        // On a fresh vessel both passives read off, and the Unequip entry carries the equipped
        // mark because no technique is chosen yet.
        String menu = sim.run("Steve /sukuna", "menu Steve");
        assertTrue(menu.contains("menu 35: netherite_scrap | ○ DISMANTLE STRENGTH off"), menu);
        assertTrue(menu.contains("menu 33: feather | ○ GRACEFUL LANDING off"), menu);
        assertTrue(menu.contains("menu 40: barrier | ❖ UNEQUIP | ✔ EQUIPPED"), menu);
        // Each row is one more way to open the menu: right-click with the Shrine in hand, sneak
        // plus right-click with the empty slot 1 held, and the swap-hands key. With /sukuna that
        // makes four.
        for (String[] way : new String[][]{{"Steve right"}, {"Steve scroll 1", "Steve sneak", "Steve right"},
                {"Steve swap"}}) {
            // Closing the menu first means each check sees only what that way opened.
            steve.openInventory(null);
            sim.run(way);
            assertTrue(steve.getOpenInventory().getHolder() instanceof TechniqueGUI, String.join(", ", way));
        }
    }

    @Test
    void clicksEquipTechniquesAboveTheirLevelGateAndMoveNoItem() throws Exception {
        Sim sim = new Sim(dir);
        // One granted finger is eaten by the right-click, giving level 1 with the Shrine in hand
        // before the menu opens.
        sim.run("join Steve", "console /grant Steve", "Steve right", "Steve /sukuna");
        // Slots 16 and 22 hold level-2 techniques, so at level 1 a click only prints the gate line
        // and equips nothing.
        assertEquals("Steve [bar] Unlocks at level 2\nSteve [bar] Unlocks at level 2", sim.run("Steve click 16", "Steve click 22"));
        // Unequip still holds the mark, which shows the refused clicks changed nothing.
        assertTrue(sim.run("menu Steve").contains("menu 40: barrier | ❖ UNEQUIP | ✔ EQUIPPED"));
        assertTrue(sim.run("Steve click 12", "menu Steve").contains("menu 12: spectral_arrow | ❖ INSTANT DISMANTLE | ✔ EQUIPPED"));
        // Slot 10 equips Dismantle. Whatever slots 0 and 4 hold, none of these clicks may move a
        // menu item into the player's inventory.
        sim.run("Steve click 0", "Steve click 4", "Steve click 10");
        assertEquals("Steve slot 0: end_crystal x1 ⛩ Shrine ⛩", sim.run("inv Steve"), "no item left the menu");
        // A real barrier in the player's own inventory has the same material as the Unequip
        // button; clicking it at slot 55 must not act as Unequip.
        sim.player("Steve").getInventory().setItem(1, new ItemStack(Material.BARRIER));
        sim.run("Steve click 55");
        assertTrue(sim.run("menu Steve").contains("menu 10: netherite_sword | ❖ DISMANTLE | ✔ EQUIPPED"),
                "a barrier of their own is no button");
        // After awakening, Fuga in slot 16 is past its gate and equips.
        sim.run("console /awaken Steve", "Steve click 16");
        assertTrue(sim.run("menu Steve").contains("FUGA | ✔ EQUIPPED"));
        // Clicking slot 40 moves the mark back to Unequip.
        assertTrue(sim.run("Steve click 40", "menu Steve").contains("UNEQUIP | ✔ EQUIPPED"));
    }

    @Test
    void passivesToggleAboveTheirLevelGate() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve", "console /grant Steve", "Steve right", "Steve /sukuna");
        Player p = sim.player("Steve");
        // Malicious, Graceful Landing and Dismantle Strength (slots 29, 33 and 35) are gated at
        // level 2, while Brutal Launch in slot 31 toggles at level 1.
        assertEquals("Steve [bar] Malicious unlocks at level 2\nSteve [bar] Graceful Landing unlocks at level 2\n"
                + "Steve [bar] Block-breaking unlocks at level 2", sim.run("Steve click 29", "Steve click 33", "Steve click 35"));
        assertEquals("Steve [bar] Brutal Launch on", sim.run("Steve click 31"));
        String menu = sim.run("menu Steve");
        assertTrue(menu.contains("● BRUTAL LAUNCH ON") && menu.contains("○ MALICIOUS off"), menu);

        sim.run("console /awaken Steve", "Steve click 29", "Steve click 33", "Steve click 35");
        assertEquals("Steve effects: regeneration I, water_breathing I, speed IV, resistance I, jump_boost III, haste I, "
                + "strength III", effects(sim, "Steve"));
        // Dismantle Strength is kept in the data as the powerBreak flag.
        assertTrue(sim.plugin.getData().isPowerBreak(p.getUniqueId()));
        menu = sim.run("menu Steve");
        assertTrue(menu.contains("● GRACEFUL LANDING ON") && menu.contains("● DISMANTLE STRENGTH ON"), menu);
        assertTrue(sim.run("Steve click 29").contains("Malicious off"));
        assertEquals("Steve effects: regeneration I, water_breathing I, speed II, resistance I, jump_boost I, haste I, "
                + "strength I", effects(sim, "Steve"));
        // The stop must save the toggles, and the join on the new Sim must load them back,
        // including Malicious staying off.
        sim.server.stop();
        Sim again = new Sim(dir);
        again.run("join Steve");
        assertTrue(again.plugin.getData().isPowerBreak(p.getUniqueId()));
        menu = again.run("Steve /sukuna", "menu Steve");
        assertTrue(menu.contains("● GRACEFUL LANDING ON") && menu.contains("● BRUTAL LAUNCH ON")
                && menu.contains("○ MALICIOUS off"), menu);
    }

    @Test
    void dismantleSpeedAndDamageAreGatedClampedAndChecked() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve", "join Alex", "console /grant Steve", "Steve right");
        // Before op, both controls are refused at level 1.
        assertEquals("Steve <- Speed control unlocks at level 2.\nSteve <- Damage control unlocks at level 2.",
                sim.run("Steve /dismantle slash speed 10", "Steve /dismantle damage 3"));
        // Once opped, the same level-1 vessel may use speed and damage control.
        sim.run("op Steve");
        // Speed is clamped to 6..14, so 20 is stored as 14 and 2 as 6.
        assertEquals("Steve <- Current speed: 6.0 (6-14)", sim.run("Steve /dismantle slash speed"));
        assertEquals("Steve <- Dismantle speed set to 14.0", sim.run("Steve /dismantle slash speed 20"));
        assertEquals("Steve <- Dismantle speed set to 6.0", sim.run("Steve /dismantle slash speed 2"));
        assertEquals("Steve <- Not a number.\nSteve <- Not a number.",
                sim.run("Steve /dismantle slash speed fast", "Steve /dismantle damage much"));
        assertEquals("Steve <- Current damage override: 0.0 (0 = level default)", sim.run("Steve /dismantle damage"));
        // Damage has a floor of 0, which means the level default: -5 is stored as 0, and 30 passes
        // unchanged, so no upper bound shows here.
        assertEquals("Steve <- Dismantle damage set to 0.0", sim.run("Steve /dismantle damage -5"));
        assertEquals("Steve <- Dismantle damage set to 30.0", sim.run("Steve /dismantle damage 30"));
        String usage = "Steve <- /dismantle <slash speed [n] | damage [n] | core [block]>";
        // A bare /dismantle, a lone "slash" and an unknown word all print the same usage line.
        assertEquals(usage + "\n" + usage + "\n" + usage,
                sim.run("Steve /dismantle", "Steve /dismantle slash", "Steve /dismantle spin"));
        assertEquals("console <- Players only.", sim.run("console /dismantle damage"));
        assertEquals("Alex <- You are not a vessel.", sim.run("Alex /dismantle slash speed"));
    }

    @Test
    void coreAndRimBlocksAreShownSetCheckedAndKept() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve", "join Alex", "console /grant Steve", "Steve right");
        // Each of the four techniques keeps its own core block, all starting as white concrete;
        // /fugadismantle reports itself as "120".
        assertEquals("Steve <- dismantle core: white_concrete\nSteve <- instant core: white_concrete\n"
                + "Steve <- cleave core: white_concrete\nSteve <- 120 core: white_concrete", sim.run("Steve /dismantle core",
                "Steve /instantdismantle core", "Steve /cleave core", "Steve /fugadismantle core"));
        assertEquals("Steve <- cleave core set to glowstone", sim.run("Steve /cleave core glowstone"));
        // A non-block item such as feather and an unknown name get the same refusal.
        assertEquals("Steve <- 'feather' isn't a valid block.\nSteve <- 'nothing' isn't a valid block.",
                sim.run("Steve /fugadismantle core feather", "Steve /dismantle core nothing"));
        // These technique commands take only "core"; "rim" or no argument prints the core usage.
        assertEquals("Steve <- Use: core [block]\nSteve <- Use: core [block]",
                sim.run("Steve /instantdismantle rim stone", "Steve /cleave"));
        // The outer rim defaults differ: red concrete for dismantle and instant, black for cleave
        // and 120%. The technique is named by its command word or by "120%dismantle".
        assertEquals("Steve <- dismantle outer rim: red_concrete\nSteve <- instant outer rim: red_concrete\n"
                + "Steve <- cleave outer rim: black_concrete\nSteve <- 120 outer rim: black_concrete",
                sim.run("Steve /outer rim dismantle", "Steve /outer rim instantdismantle", "Steve /outer rim cleave",
                        "Steve /outer rim 120%dismantle"));
        assertEquals("Steve <- 120 outer rim set to stone", sim.run("Steve /outer rim 120%dismantle stone"));
        String usage = "Steve <- /outer rim <dismantle|instantdismantle|cleave|120%dismantle> [block]";
        assertEquals(usage + "\n" + usage, sim.run("Steve /outer rim", "Steve /outer edge cleave"));
        // Core and rim commands refuse the console and non-vessels the same way as the other
        // commands.
        for (String c : new String[]{"instantdismantle core", "cleave core", "fugadismantle core", "outer rim cleave"}) {
            assertEquals("console <- Players only.", sim.run("console /" + c));
            assertEquals("Alex <- You are not a vessel.", sim.run("Alex /" + c));
        }
        sim.server.stop();
        Sim again = new Sim(dir);
        again.run("join Steve");
        // After the restart, the rim query by the name fugadismantle reads the rim that was set
        // through "120%dismantle".
        assertEquals("Steve <- cleave core: glowstone\nSteve <- 120 outer rim: stone",
                again.run("Steve /cleave core", "Steve /outer rim fugadismantle"));
        // Setting the 120 rim left cleave's rim alone, and its black concrete name holds no
        // "stone".
        assertFalse(again.run("Steve /outer rim cleave").contains("stone"));
    }
}
