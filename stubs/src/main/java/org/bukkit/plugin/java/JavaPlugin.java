// Stand-in for the Paper server API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;

    /** Called by the server right after it creates the main class, before onEnable. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) { server.print("[" + name + "] " + r.getMessage()); }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public Server getServer() { return server; }

    @Override
    public String getName() { return name; }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public File getDataFolder() { return dataFolder; }

    /** The command of that name from this plug-in's plugin.yml, or null. */
    public PluginCommand getCommand(String command) {
        PluginCommand c = server.getPluginCommand(command);
        return c != null && c.getPlugin() == this ? c : null;
    }
}
