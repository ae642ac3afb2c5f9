/*
 * Handles a set of Bukkit commands by checking the sender, then reading or writing per-player
 * state in DataManager or opening the listener's GUI. onCommand picks a case from the command's
 * lowercased registered name. Player-facing cases require the sender to be an awakened player,
 * while op cases look up an online target from args[0]. Every dismantle-family command ends in
 * core or rim, which store one block per player per ability key: "dismantle", "instant", "cleave"
 * or "120". onCommand always returns true, so every usage message is sent from this code.
 */
package com.brirorex.ultimatesukuna;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SukunaCommand implements CommandExecutor {

    private final UltimateSukuna plugin;
    private final DataManager data;

    public SukunaCommand(UltimateSukuna plugin, DataManager data) {
        this.plugin = plugin;
        this.data = data;
    }

    /**
     * Switches on cmd.getName() rather than label, so any alias a player types reaches the same
     * case.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        switch (cmd.getName().toLowerCase()) {

            case "sukuna" -> {
                if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
                if (!data.isAwakened(p)) { p.sendMessage("§8You are not a vessel."); return true; }
                // Only reached once the sender is confirmed to be an awakened player.
                plugin.getListener().openGui(p);
            }

            case "grant" -> {
                if (!sender.isOp()) { sender.sendMessage("§cOp only."); return true; }
                if (args.length < 1) { sender.sendMessage("§7/grant <player> sukuna finger"); return true; }
                Player t = Bukkit.getPlayer(args[0]);
                if (t == null) { sender.sendMessage("§cNot online."); return true; }
                // Only args[0] is read; the "sukuna finger" words in the usage text are never
                // checked.
                t.getInventory().addItem(UltimateSukuna.makeFinger());
                sender.sendMessage("§4Gave a Cursed Finger to §f" + t.getName());
            }

            case "awaken" -> {
                if (!sender.isOp()) { sender.sendMessage("§cOp only."); return true; }
                if (args.length < 1) { sender.sendMessage("§7/awaken <player>"); return true; }
                Player t = Bukkit.getPlayer(args[0]);
                if (t == null) { sender.sendMessage("§cNot online."); return true; }
                data.awaken(t);
                // refresh runs after awaken, so it acts once the stored state has changed.
                plugin.getListener().refresh(t);
                sender.sendMessage("§4§f" + t.getName() + " §4awakened to max Sukuna (level 3).");
            }

            case "disempower" -> {
                if (!sender.isOp()) { sender.sendMessage("§cOp only."); return true; }
                if (args.length < 1) { sender.sendMessage("§7/disempower <player>"); return true; }
                Player t = Bukkit.getPlayer(args[0]);
                if (t == null) { sender.sendMessage("§cNot online."); return true; }
                // Unlike awaken, no listener refresh follows removal.
                data.remove(t);
                sender.sendMessage("§4Disempowered §f" + t.getName());
            }

            case "dismantle" -> {
                if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
                if (!data.isAwakened(p)) { p.sendMessage("§8You are not a vessel."); return true; }
                if (args.length == 0) {
                    p.sendMessage("§7/dismantle <slash speed [n] | damage [n] | core [block]>");
                    return true;
                }
                String sub = args[0].toLowerCase();
                // "slash" must be followed by "speed"; "/dismantle slash" alone falls through to
                // the final usage message.
                if (sub.equals("slash") && args.length >= 2 && args[1].equalsIgnoreCase("speed")) {
                    // Ops skip the level gate; everyone else needs level 2 or higher.
                    if (!p.isOp() && data.getLevel(p.getUniqueId()) < 2) {
                        p.sendMessage("§8Speed control unlocks at level 2.");
                        return true;
                    }
                    if (args.length < 3) {
                        // The 6-14 range appears only in this message, and the speed is shown with
                        // one decimal, e.g. 8.25 prints as 8.3.
                        p.sendMessage("§7Current speed: §f" + String.format("%.1f", data.getDismantleSpeed(p.getUniqueId())) + " §7(6-14)");
                        return true;
                    }
                    try {
                        // The new value is read from args[2] because args[0] and args[1] are
                        // "slash speed".
                        data.setDismantleSpeed(p.getUniqueId(), Double.parseDouble(args[2]));
                    } catch (NumberFormatException ex) {
                        p.sendMessage("§cNot a number.");
                        return true;
                    }
                    // Reads the value back from data, so the reply shows what DataManager holds
                    // after the set.
                    p.sendMessage("§4Dismantle speed set to §f" + String.format("%.1f", data.getDismantleSpeed(p.getUniqueId())));
                } else if (sub.equals("damage")) {
                    if (!p.isOp() && data.getLevel(p.getUniqueId()) < 2) {
                        p.sendMessage("§8Damage control unlocks at level 2.");
                        return true;
                    }
                    if (args.length < 2) {
                        // The message states that an override of 0 means the level default is
                        // used.
                        p.sendMessage("§7Current damage override: §f" + data.getDismantleDamage(p.getUniqueId()) + " §7(0 = level default)");
                        return true;
                    }
                    try {
                        // Damage takes its number from args[1], one position earlier than speed.
                        data.setDismantleDamage(p.getUniqueId(), Double.parseDouble(args[1]));
                    } catch (NumberFormatException ex) {
                        p.sendMessage("§cNot a number.");
                        return true;
                    }
                    p.sendMessage("§4Dismantle damage set to §f" + data.getDismantleDamage(p.getUniqueId()));
                } else if (sub.equals("core")) {
                    // Index 1 points at the optional block name that follows "core".
                    core(p, "dismantle", args, 1);
                } else {
                    p.sendMessage("§7/dismantle <slash speed [n] | damage [n] | core [block]>");
                }
            }

            // Each of these commands maps to an ability key and requires "core" as its first
            // argument, e.g. "/cleave core obsidian".
            case "instantdismantle" -> coreCmd(sender, "instant", args);
            case "cleave" -> coreCmd(sender, "cleave", args);
            case "fugadismantle" -> coreCmd(sender, "120", args);

            case "outer" -> {
                if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
                if (!data.isAwakened(p)) { p.sendMessage("§8You are not a vessel."); return true; }
                if (args.length < 2 || !args[0].equalsIgnoreCase("rim")) {
                    p.sendMessage("§7/outer rim <dismantle|instantdismantle|cleave|120%dismantle> [block]");
                    return true;
                }
                // Any unrecognised ability name falls back to "dismantle", so "/outer rim foo
                // stone" sets the dismantle rim to stone.
                String ability = switch (args[1].toLowerCase()) {
                    case "instantdismantle" -> "instant";
                    case "cleave" -> "cleave";
                    case "120%dismantle", "fugadismantle" -> "120";
                    default -> "dismantle";
                };
                rim(p, ability, args, 2);
            }

            // Unknown command names do nothing and still return true.
            default -> { }
        }
        return true;
    }

    /**
     * Shared entry for the core-only commands, with the same player and vessel checks as the
     * inline cases.
     */
    private void coreCmd(CommandSender sender, String ability, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return; }
        if (!data.isAwakened(p)) { p.sendMessage("§8You are not a vessel."); return; }
        if (args.length < 1 || !args[0].equalsIgnoreCase("core")) {
            p.sendMessage("§7Use: core [block]");
            return;
        }
        core(p, ability, args, 1);
    }

    /**
     * idx is the position of the optional block name; if no argument sits there, the current core
     * block is reported instead of changed.
     */
    private void core(Player p, String ability, String[] args, int idx) {
        if (args.length <= idx) {
            p.sendMessage("§4" + ability + " core: §f" + data.getCoreBlock(p.getUniqueId(), ability).name().toLowerCase());
            return;
        }
        // matchMaterial returns null for unknown names, and the isBlock check also rejects
        // item-only materials.
        Material m = Material.matchMaterial(args[idx]);
        if (m == null || !m.isBlock()) {
            p.sendMessage("§c'" + args[idx] + "' isn't a valid block.");
            return;
        }
        data.setCoreBlock(p.getUniqueId(), ability, m);
        p.sendMessage("§4" + ability + " core set to §f" + m.name().toLowerCase());
    }

    /**
     * Mirrors core but reads and writes the rim block for the ability rather than the core block.
     */
    private void rim(Player p, String ability, String[] args, int idx) {
        if (args.length <= idx) {
            p.sendMessage("§4" + ability + " outer rim: §f" + data.getRimBlock(p.getUniqueId(), ability).name().toLowerCase());
            return;
        }
        Material m = Material.matchMaterial(args[idx]);
        if (m == null || !m.isBlock()) {
            p.sendMessage("§c'" + args[idx] + "' isn't a valid block.");
            return;
        }
        data.setRimBlock(p.getUniqueId(), ability, m);
        p.sendMessage("§4" + ability + " outer rim set to §f" + m.name().toLowerCase());
    }
}
