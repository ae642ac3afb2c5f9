// Stand-in for the Paper server API: a player, played from the stand-in server's console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender, InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight, flying, sneaking, backward;
    private float fallDistance;
    private Inventory openInventory;

    public Player(String name) {
        super("player");
        this.name = name;
        // Offline-mode id: the same name always has the same id.
        setUniqueId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print(name + " <- " + message); }

    public void sendActionBar(Component message) { Bukkit.getServer().print(name + " [bar] " + plain(message)); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().print(name + " [title] " + title + " | " + subtitle);
    }

    private static String plain(Component c) {
        StringBuilder sb = new StringBuilder(c instanceof TextComponent t ? t.content() : "");
        for (Component child : c.children()) sb.append(plain(child));
        return sb.toString();
    }

    @Override
    public boolean isOp() { return Bukkit.getServer().isOp(this); }

    public boolean isOnline() { return Bukkit.getServer().getOnlinePlayers().contains(this); }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public void openInventory(Inventory inv) { openInventory = inv; }

    /** The inventory open on top of the player's own, or null. */
    public Inventory getOpenInventory() { return openInventory; }

    public GameMode getGameMode() { return gameMode; }

    /** Creative and spectator may fly; survival and adventure may not, and stop flying. */
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR;
    }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean allow) {
        allowFlight = allow;
        if (!allow) flying = false;
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean fly) { flying = fly; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneak) { sneaking = sneak; }

    public Input getCurrentInput() { return new Input(backward); }

    /** The console holds the back key during a back jump. */
    public void setBackward(boolean held) { backward = held; }

    public void setFallDistance(float distance) { fallDistance = distance; }

    /** Standing on top of a solid block. */
    public boolean isOnGround() {
        Location l = getLocation();
        double y = Math.rint(l.getY());
        return Math.abs(l.getY() - y) < 1e-3 && !flying
                && getWorld().getType(l.getBlockX(), (int) y - 1, l.getBlockZ()).isSolid();
    }

    public boolean isInWater() { return getLocation().getBlock().getType() == Material.WATER; }

    /** The arm animation: only clients see it. */
    public void swingMainHand() {
    }

    /** A sound only this player hears: accepted, not played. */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }

    /** Particles only this player sees: accepted, not shown. */
    public <T> void spawnParticle(Particle particle, Location at, int count, double ox, double oy, double oz,
                                  double extra, T data) {
    }

    /** A dead player stays until respawned. */
    @Override
    protected void die() { Bukkit.getServer().print(name + " died"); }

    /** Back at full health, 20 max, with no effects, at the given place. */
    public void respawn(Location at) {
        getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).setBaseValue(20.0);
        setHealth(20.0);
        clearPotionEffects();
        setNoDamageTicks(0);
        teleport(at);
    }
}
