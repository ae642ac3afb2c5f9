package com.brirorex.ultimatesukuna;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.standin.Console;

/**
 * The stand-in server with the plug-in loaded from its plugin.yml, as the console starts it, fed console lines.
 */
final class Sim {
    final Server server;
    final UltimateSukuna plugin;
    private final Console console;
    private int seen;

    Sim(Path dir) throws Exception {
        server = new Server(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        plugin = (UltimateSukuna) server.loadPlugin();
        console = new Console(server);
        seen = server.printed().size();
    }

    /** Runs the lines and returns what they printed, one string; what loading printed is not returned. */
    String run(String... lines) {
        for (String l : lines) console.handle(l);
        List<String> out = new ArrayList<>(server.printed().subList(seen, server.printed().size()));
        seen = server.printed().size();
        return String.join("\n", out);
    }

    Player player(String name) { return server.getPlayer(name); }
}
