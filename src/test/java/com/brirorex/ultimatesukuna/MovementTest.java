/*
 * Checks the movement passives through Sim: air dashes caught through the flight toggle, Brutal
 * Launch on a sneak from the ground, and Graceful Landing cancelling fall damage. Velocities are
 * read straight off the player after each simulated input. Ground or air is set by teleporting
 * between y 64 and y 70 or by filling blocks, and "tick" lines give the plug-in time to notice.
 */
package com.brirorex.ultimatesukuna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MovementTest {
    @TempDir
    Path dir;

    /**
     * Brutal Launch throws the blocks it lifts as FallingBlock entities, so this count measures a
     * launch.
     */
    private static long fallingBlocks(Sim sim) {
        return sim.server.getWorld().getEntities().stream().filter(e -> e instanceof FallingBlock).count();
    }

    private static void assertVelocity(Player p, double x, double y, double z) {
        assertEquals(x, p.getVelocity().getX(), 1e-9);
        assertEquals(y, p.getVelocity().getY(), 1e-9);
        assertEquals(z, p.getVelocity().getZ(), 1e-9);
    }

    @Test
    void airDashesFourTimesUntilGroundOrFluid() throws Exception {
        Sim sim = new Sim(dir);
        // Steve starts in the air at y 70, and 5 ticks let the plug-in see him and allow flight.
        sim.run("join Steve", "join Alex", "console /awaken Steve", "Steve tp 0.5 70 0.5", "Alex tp 3.5 70 0.5", "tick 5");
        Player p = sim.player("Steve");
        // An airborne vessel gets flight allowed so its jump can be taken as a dash; the
        // non-vessel Alex does not.
        assertTrue(p.getAllowFlight());
        assertFalse(sim.player("Alex").getAllowFlight(), "not a vessel");
        sim.run("Steve jump");
        // A forward dash gives 1.45 along z with 0.25 up, and flight stays off until a tick grants
        // it back while dashes remain.
        assertVelocity(p, 0, 0.25, 1.45);
        assertFalse(p.getAllowFlight() || p.isFlying());
        sim.run("tick 5", "Steve jump back");
        // A backward dash is stronger: -2.3 along z with 0.35 up.
        assertVelocity(p, 0, 0.35, -2.3);
        sim.run("tick 5", "Steve jump", "tick 5", "Steve jump", "tick 5");
        assertFalse(p.getAllowFlight(), "four dashes spent");
        // Water at the player's block for 5 ticks refills the dashes before air is put back.
        sim.run("fill 0 70 0 0 70 0 water", "tick 5", "fill 0 70 0 0 70 0 air", "tick 5");
        assertTrue(p.getAllowFlight(), "water gives the dashes back");
        // Four more dashes spend the count again; standing on the ground at y 64 for 5 ticks then
        // refills it.
        sim.run("Steve jump", "Steve jump", "tick 5", "Steve jump", "tick 5", "Steve jump", "tick 5", "Steve tp 0.5 64 0.5",
                "tick 5", "Steve tp 0.5 70 0.5", "tick 5");
        assertTrue(p.getAllowFlight(), "the ground gives them back");

        // In creative the jump starts ordinary flight instead of a dash.
        sim.run("Steve gamemode creative", "tick 5", "Steve jump");
        assertTrue(p.isFlying(), "creative flight is left alone");
        sim.run("Steve tp 0.5 64 0.5", "tick 5");
        assertTrue(p.getAllowFlight());
    }

    @Test
    void brutalLaunchThrowsTwoRingsFromTheGroundWhenOn() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve", "console /grant Steve", "Steve right", "Steve sneak", "Steve unsneak");
        Player p = sim.player("Steve");
        assertVelocity(p, 0, 0, 0);
        sim.run("Steve /sukuna", "Steve click 31", "Steve tp 0.5 66 0.5", "Steve sneak", "Steve unsneak");
        assertEquals(0, fallingBlocks(sim), "off the ground");
        // Standing on the ground with bedrock 2 blocks east, the sneak press launches Steve 3.15
        // straight up.
        sim.run("Steve tp 0.5 64 0.5", "fill 2 63 0 2 63 0 bedrock", "Steve sneak");
        assertVelocity(p, 0, 3.15, 0);
        // Blocks at distances 1 and 2 turn to air, the block underfoot stays grass, and bedrock is
        // not thrown.
        assertEquals(Material.AIR, sim.server.getWorld().getType(1, 63, 0));
        assertEquals(Material.AIR, sim.server.getWorld().getType(-2, 63, 0));
        assertEquals(Material.GRASS_BLOCK, sim.server.getWorld().getType(0, 63, 0));
        assertEquals(Material.BEDROCK, sim.server.getWorld().getType(2, 63, 0));
        long thrown = fallingBlocks(sim);
        // Each thrown block leaves one air block in the 7x7 layer at y 63, so the air count
        // printed as "<n> air" equals the falling-block count.
        assertEquals(thrown, Integer.parseInt(sim.run("count -3 63 -3 3 63 3 air").split(" ")[0]));
        assertTrue(thrown > 20, "two rings: " + thrown);
    }

    @Test
    void gracefulLandingCancelsOnlyFallDamageWhenOn() throws Exception {
        Sim sim = new Sim(dir);
        sim.run("join Steve", "console /awaken Steve", "Steve fall 5", "tick 20");
        Player p = sim.player("Steve");
        // With Landing off the 5 fall damage lands and regeneration heals 2 within 20 ticks: 20 -
        // 5 + 2 = 17.
        assertEquals(17, p.getHealth(), "off: 5 taken, 2 healed");
        sim.run("Steve /sukuna", "Steve click 33", "Steve fall 5");
        assertEquals(17, p.getHealth());
        // Landing cancels only fall damage, so a plain hit still takes 5.
        sim.run("Steve hurt 5");
        assertEquals(12, p.getHealth());
    }
}
