/*
 * Starts the simulated server in a temporary directory and checks that the plug-in comes up fully.
 * It prints its startup line, every listed command gets a SukunaCommand executor, the finger
 * recipe is registered, and the data folder sits under plugins/UltimateSukuna.
 */
package com.brirorex.ultimatesukuna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadTest {
    @Test
    void enablesWithItsCommandsAndRecipe(@TempDir Path dir) throws Exception {
        Sim sim = new Sim(dir);
        assertTrue(sim.server.printed().contains("[UltimateSukuna] The King of Curses stirs."));
        // The third argument names the command, so a failing assertion shows which one lacks the
        // executor.
        for (String c : new String[]{"sukuna", "grant", "awaken", "disempower", "dismantle", "instantdismantle",
                "cleave", "fugadismantle", "outer"})
            assertInstanceOf(SukunaCommand.class, sim.server.getPluginCommand(c).getExecutor(), c);
        assertNotNull(sim.server.getRecipe(new NamespacedKey(sim.plugin, "cursed_finger_recipe")));
        assertEquals(dir.resolve("plugins/UltimateSukuna").toFile(), sim.plugin.getDataFolder());
    }
}
