// Stand-in for the Paper server: loads the plug-in from its plugin.yml, holds the world and the players,
// routes commands and events, runs the ticks and prints what players and the console are shown.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File workDir;
    private final PrintStream out;
    private final List<String> printed = new ArrayList<>();
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> known = new LinkedHashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public Server(File workDir, PrintStream out) {
        this.workDir = workDir;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Prints a line without its colour codes: a section sign and the character after it. */
    public void print(String line) {
        String plain = line.replaceAll("\u00A7.", "");
        printed.add(plain);
        out.println(plain);
    }

    /** Every line printed so far. */
    public List<String> printed() { return printed; }

    /**
     * Loads the plug-in as Paper does: reads plugin.yml from the class path, creates its main class, gives it the
     * data folder plugins/NAME under the working folder, registers its commands and calls onEnable.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> desc;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("No plugin.yml on the class path");
            desc = new Yaml().load(in);
        }
        String name = (String) desc.get("name");
        plugin = (JavaPlugin) Class.forName((String) desc.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(workDir, "plugins/" + name));
        Object cmds = desc.get("commands");
        if (cmds instanceof Map<?, ?> m) m.forEach((k, v) -> {
            Object usage = v instanceof Map<?, ?> c ? c.get("usage") : null;
            commands.put(String.valueOf(k), new PluginCommand(String.valueOf(k),
                    usage == null ? "/" + k : String.valueOf(usage), plugin));
        });
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-in and ends its tasks. */
    public void stop() {
        if (plugin == null) return;
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        plugin = null;
    }

    public World getWorld() { return world; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public boolean addRecipe(Recipe recipe) { return recipes.add(recipe); }

    public Recipe getRecipe(NamespacedKey key) {
        for (Recipe r : recipes) if (r instanceof ShapedRecipe s && s.getKey().equals(key)) return r;
        return null;
    }

    /** The result of the first shaped recipe that the 3x3 grid matches, or null. */
    public ItemStack craft(Material[] grid) {
        for (Recipe r : recipes) if (r instanceof ShapedRecipe s && s.matches(grid)) return s.getResult();
        return null;
    }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online); }

    public Player getPlayer(String name) {
        for (Player p : online) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player who was here before comes back as they left. */
    public Player join(String name) {
        Player p = known.computeIfAbsent(name.toLowerCase(), k -> new Player(name));
        if (p.getLocation() == null) p.teleport(spawnPoint());
        world.addEntity(p, p.getLocation());
        online.add(p);
        print(p.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p);
        p.remove();
        print(p.getName() + " left the game");
    }

    public void respawn(Player p) {
        p.respawn(spawnPoint());
        pluginManager.callEvent(new PlayerRespawnEvent(p));
    }

    private Location spawnPoint() { return new Location(world, 0.5, 64, 0.5); }

    public boolean isOp(Player p) { return ops.contains(p.getUniqueId()); }

    public void setOp(Player p) { ops.add(p.getUniqueId()); }

    /** Runs "name args..." (without the slash) for the sender; an unknown name gets the server's answer. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand cmd = commands.get(words[0].toLowerCase());
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        cmd.execute(sender, words[0], args);
    }

    /** One server tick: the plug-in's tasks, then the entities. */
    public void tick() {
        scheduler.tick();
        world.tick();
    }
}
