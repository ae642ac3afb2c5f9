// Stand-in for the Paper server: its console. Starts the server with the plug-in loaded, then reads one line at a
// time and plays the players' game clients, as ../shared/console.md describes.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Text lines take the place of game clients: most player lines build the event the game would
 * fire, pass it to the registered handlers, and apply a simplified result themselves only when no
 * handler cancels it.
 */
public class Console {
    private static final Set<String> VERBS = Set.of("gamemode", "right", "left", "sneak", "unsneak", "jump", "swap",
            "scroll", "drop", "click", "fall", "hurt", "tp", "craft");
    private final Server server;
    private final World world;

    public Console(Server server) {
        this.server = server;
        this.world = server.getWorld();
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."), out);
        server.loadPlugin();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.handle(line)) {
            // each line is handled as it comes
        }
        server.stop();
    }

    /** Handles one input line; false after stop. */
    public boolean handle(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) return true;
        try {
            return run(line.trim(), w);
        } catch (NumberFormatException e) {
            server.print("Not a number in: " + line.trim());
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            server.print("Cannot do: " + line.trim() + " (" + e.getMessage() + ")");
        }
        return true;
    }

    private boolean run(String line, String[] w) {
        switch (w[0]) {
            case "stop" -> { return false; }
            case "join" -> {
                if (server.getPlayer(w[1]) != null) server.print(w[1] + " is already online");
                else server.join(w[1]);
            }
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "spawn" -> spawn(w);
            case "fill" -> fill(w);
            case "entities" -> entities();
            case "block" -> server.print("block " + w[1] + " " + w[2] + " " + w[3] + ": "
                    + name(world.getType(i(w[1]), i(w[2]), i(w[3]))));
            case "count" -> count(w);
            case "console" -> server.dispatchCommand(server.getConsoleSender(), command(line, w));
            case "quit", "op", "respawn", "status", "inv", "menu" -> {
                Player p = online(w[1]);
                if (p == null) return true;
                switch (w[0]) {
                    case "quit" -> server.quit(p);
                    case "op" -> {
                        server.setOp(p);
                        server.print("Made " + p.getName() + " a server operator");
                    }
                    case "respawn" -> server.respawn(p);
                    case "status" -> status(p);
                    case "inv" -> inventory(p);
                    default -> menu(p);
                }
            }
            default -> {
                if (w.length < 2 || !(w[1].startsWith("/") || VERBS.contains(w[1]))) server.print("Unknown line: " + line);
                else if (online(w[0]) != null) act(server.getPlayer(w[0]), line, w);
            }
        }
        return true;
    }

    /** The player's part of a line: a command or one of VERBS. */
    private void act(Player p, String line, String[] w) {
        if (w[1].startsWith("/")) {
            server.dispatchCommand(p, command(line, w));
            return;
        }
        PlayerInventory inv = p.getInventory();
        switch (w[1]) {
            case "gamemode" -> p.setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
            // This always fires an air click with the held item, whatever the player faces, and
            // only for the main hand. In the game, aiming at a block within reach gives
            // RIGHT_CLICK_BLOCK or LEFT_CLICK_BLOCK instead, and a right click may fire a second
            // event for the off hand.
            case "right", "left" -> fire(new PlayerInteractEvent(p, w[1].equals("right") ? Action.RIGHT_CLICK_AIR
                    : Action.LEFT_CLICK_AIR, inv.getItem(inv.getHeldItemSlot()), EquipmentSlot.HAND));
            case "sneak", "unsneak" -> {
                boolean on = w[1].equals("sneak");
                if (p.isSneaking() != on && !fire(new PlayerToggleSneakEvent(p, on))) p.setSneaking(on);
            }
            case "jump" -> {
                // Double-tapping jump toggles flight only for a player who may fly.
                if (!p.getAllowFlight()) return;
                p.setBackward(w.length > 2 && w[2].equals("back"));
                PlayerToggleFlightEvent e = new PlayerToggleFlightEvent(p, !p.isFlying());
                boolean cancelled = fire(e);
                p.setBackward(false);
                if (!cancelled) p.setFlying(e.isFlying());
            }
            case "swap" -> {
                if (!fire(new PlayerSwapHandItemsEvent(p))) {
                    ItemStack main = inv.getItem(inv.getHeldItemSlot());
                    inv.setItem(inv.getHeldItemSlot(), inv.getItem(PlayerInventory.OFF_HAND));
                    inv.setItem(PlayerInventory.OFF_HAND, main);
                }
            }
            case "scroll" -> {
                int slot = Integer.parseInt(w[2]);
                if (slot < 0 || slot > 8) throw new IllegalArgumentException("slots are 0-8");
                if (slot != inv.getHeldItemSlot()
                        && !fire(new PlayerItemHeldEvent(p, inv.getHeldItemSlot(), slot))) inv.setHeldItemSlot(slot);
            }
            case "drop" -> drop(p);
            case "click" -> click(p, Integer.parseInt(w[2]));
            case "fall" -> p.hurt(DamageCause.FALL, Double.parseDouble(w[2]));
            case "hurt" -> p.hurt(DamageCause.CUSTOM, Double.parseDouble(w[2]));
            case "tp" -> {
                Location l = p.getLocation();
                p.teleport(new Location(world, d(w[2]), d(w[3]), d(w[4]),
                        w.length > 6 ? Float.parseFloat(w[5]) : l.getYaw(), w.length > 6 ? Float.parseFloat(w[6]) : l.getPitch()));
            }
            default -> craft(p, w);
        }
    }

    /** Fires the event; true if it was cancelled. */
    private boolean fire(Event e) {
        server.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    private Player online(String name) {
        Player p = server.getPlayer(name);
        if (p == null) server.print("Unknown or offline player: " + name);
        return p;
    }

    private static String command(String line, String[] w) {
        String rest = line.substring(line.indexOf(w[1]));
        if (!rest.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
        return rest.substring(1);
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private static double d(String s) { return Double.parseDouble(s); }

    private static String name(Material m) { return m.name().toLowerCase(Locale.ROOT); }

    private static Material block(String s) {
        Material m = Material.matchMaterial(s);
        if (m == null || !m.isBlock()) throw new IllegalArgumentException("no block " + s);
        return m;
    }

    /** N ticks, 50 ms apart as on a real server. */
    private void tick(int n) {
        long start = System.currentTimeMillis();
        for (int k = 1; k <= n; k++) {
            long wait = start + k * 50L - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            server.tick();
        }
    }

    private void spawn(String[] w) {
        // Only zombies and end crystals can be spawned, unlike the game's summon command, which
        // takes any entity type.
        Entity e = switch (w[1]) {
            case "zombie" -> new LivingEntity("zombie", 0.6, 1.95, 1.74);
            case "end_crystal" -> new EnderCrystal();
            default -> throw new IllegalArgumentException("can spawn zombie or end_crystal");
        };
        world.addEntity(e, new Location(world, d(w[2]), d(w[3]), d(w[4]), w.length > 5 ? Float.parseFloat(w[5]) : 0, 0));
        server.print("Spawned " + w[1] + " #" + e.getEntityId());
    }

    /** The block positions of the box from corner w[1..3] to corner w[4..6]. */
    private static List<int[]> box(String[] w) {
        List<int[]> all = new ArrayList<>();
        for (int x = Math.min(i(w[1]), i(w[4])); x <= Math.max(i(w[1]), i(w[4])); x++)
            for (int y = Math.min(i(w[2]), i(w[5])); y <= Math.max(i(w[2]), i(w[5])); y++)
                for (int z = Math.min(i(w[3]), i(w[6])); z <= Math.max(i(w[3]), i(w[6])); z++)
                    all.add(new int[]{x, y, z});
        return all;
    }

    private void fill(String[] w) {
        Material m = block(w[7]);
        List<int[]> all = box(w);
        for (int[] b : all) world.setType(b[0], b[1], b[2], m);
        server.print("Filled " + all.size() + " blocks with " + name(m));
    }

    private void count(String[] w) {
        Material m = block(w[7]);
        server.print(box(w).stream().filter(b -> world.getType(b[0], b[1], b[2]) == m).count() + " " + name(m));
    }

    private void entities() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Entity e : world.getEntities()) counts.merge(e.typeName(), 1, Integer::sum);
        server.print("entities: " + (counts.isEmpty() ? "none" : counts.entrySet().stream()
                .map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", "))));
        for (Entity e : world.getEntities())
            if (e instanceof LivingEntity l)
                server.print("#" + l.getEntityId() + " " + l.typeName() + (l instanceof Player p ? " " + p.getName() : "")
                        + " at " + l.getLocation() + " health " + health(l));
    }

    private static String health(LivingEntity l) {
        return String.format("%.1f/%.1f", l.getHealth(), l.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue());
    }

    private void status(Player p) {
        Location l = p.getLocation();
        String effects = p.getActivePotionEffects().stream().map(Console::effect).collect(Collectors.joining(", "));
        Inventory open = p.getOpenInventory();
        server.print(p.getName() + " at " + l + " yaw " + l.getYaw() + " pitch " + l.getPitch() + ", health "
                + health(p) + ", " + p.getGameMode().name().toLowerCase(Locale.ROOT));
        server.print(p.getName() + " effects: " + (effects.isEmpty() ? "none" : effects));
        server.print(p.getName() + " velocity " + p.getVelocity() + ", sneaking " + yes(p.isSneaking()) + ", on ground "
                + yes(p.isOnGround()) + ", may fly " + yes(p.getAllowFlight()) + ", flying " + yes(p.isFlying())
                + ", holds " + name(p.getInventory().getItemInMainHand().getType()) + ", open inventory: "
                + (open == null ? "none" : open.getTitle()));
    }

    private static String yes(boolean b) { return b ? "yes" : "no"; }

    /** An effect with its level in roman numerals: amplifier 0 is I. */
    private static String effect(PotionEffect e) {
        String[] roman = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        int level = e.getAmplifier() + 1;
        return e.getType().getName() + " " + (level >= 1 && level <= 10 ? roman[level - 1] : String.valueOf(level));
    }

    private void inventory(Player p) {
        PlayerInventory inv = p.getInventory();
        for (int s = 0; s < inv.getSize(); s++) {
            ItemStack it = inv.getItem(s);
            if (it == null) continue;
            ItemMeta m = it.hasItemMeta() ? it.getItemMeta() : null;
            server.print(p.getName() + " slot " + s + ": " + name(it.getType()) + " x" + it.getAmount()
                    + (m != null && m.getDisplayName() != null ? " " + m.getDisplayName() : ""));
        }
    }

    private void menu(Player p) {
        Inventory inv = p.getOpenInventory();
        if (inv == null) {
            server.print(p.getName() + " has no inventory open");
            return;
        }
        server.print(p.getName() + " sees " + inv.getTitle());
        for (int s = 0; s < inv.getSize(); s++) {
            ItemStack it = inv.getItem(s);
            if (it == null || it.getType().name().endsWith("_GLASS_PANE")) continue;
            ItemMeta m = it.getItemMeta();
            String lore = m.getLore() == null || m.getLore().isEmpty() ? "" : m.getLore().get(m.getLore().size() - 1);
            server.print(p.getName() + " menu " + s + ": " + name(it.getType()) + " | " + m.getDisplayName() + " | " + lore);
        }
    }

    private void drop(Player p) {
        PlayerInventory inv = p.getInventory();
        ItemStack held = inv.getItem(inv.getHeldItemSlot());
        if (held == null) {
            server.print(p.getName() + " has nothing in hand to drop");
            return;
        }
        ItemStack one = held.clone();
        one.setAmount(1);
        Item item = world.addEntity(new Item(one), p.getEyeLocation());
        if (fire(new PlayerDropItemEvent(p, item))) item.remove();
        else held.setAmount(held.getAmount() - 1);
    }

    /**
     * Slots past the open inventory's size are the player's own inventory below it (size + 0 is its slot 0).
     * An uncancelled click in the open inventory takes the item out of the slot into the player's own inventory.
     */
    private void click(Player p, int slot) {
        Inventory inv = p.getOpenInventory();
        if (inv == null) {
            server.print(p.getName() + " has no inventory open");
            return;
        }
        int last = inv.getSize() + p.getInventory().getSize() - 1;
        if (slot < 0 || slot > last) throw new IllegalArgumentException("slots are 0-" + last);
        if (slot >= inv.getSize()) {
            // A click below the open inventory only fires the event and moves nothing, even when
            // no handler cancels it, though in the game the item would be picked up.
            fire(new InventoryClickEvent(inv, p.getInventory(), p, slot - inv.getSize()));
            return;
        }
        ItemStack it = inv.getItem(slot);
        if (fire(new InventoryClickEvent(inv, inv, p, slot)) || it == null) return;
        // The item goes straight into the player's own inventory, as a shift-click does in the
        // game; a plain click there would put it on the cursor instead, and no cursor is kept
        // here.
        inv.setItem(slot, null);
        p.getInventory().addItem(it);
    }

    private void craft(Player p, String[] w) {
        if (w.length != 11) throw new IllegalArgumentException("a grid is nine names");
        Material[] grid = Arrays.stream(w, 2, 11).map(s -> s.equals("-") ? null : Material.matchMaterial(s))
                .toArray(Material[]::new);
        for (int k = 0; k < 9; k++)
            if (grid[k] == null && !w[k + 2].equals("-")) throw new IllegalArgumentException("no material " + w[k + 2]);
        // Crafting happens at once from the typed grid, with "-" for an empty cell: no crafting
        // table or open menu is needed, and the ingredients are not taken from the player's
        // inventory.
        ItemStack result = server.craft(grid);
        if (result == null) {
            server.print(p.getName() + " crafted nothing: no recipe matches");
            return;
        }
        p.getInventory().addItem(result);
        server.print(p.getName() + " crafted " + name(result.getType()) + " x" + result.getAmount());
    }
}
