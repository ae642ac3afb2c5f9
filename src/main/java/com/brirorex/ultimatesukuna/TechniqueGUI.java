/*
 * Builds a six-row chest menu whose holder is this object, showing which technique the player has
 * equipped and which passives are on. The constructor paints every slot with black panes, then
 * places red corner panes, a header skull, five technique icons, four passive toggles and an
 * unequip barrier over them. The tech and passive helpers mark state three ways: a coloured name
 * prefix, a closing lore line that reads as the click prompt, and a hidden Lure enchant that makes
 * the icon glow. The finished inventory is exposed through getInventory.
 */
package com.brirorex.ultimatesukuna;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The Shrine menu: techniques to equip and passives to toggle.
 */
public class TechniqueGUI implements InventoryHolder {

    /**
     * Created once in the constructor; getInventory returns this same object, never a rebuilt one.
     */
    private final Inventory inventory;

    /**
     * Active must be non-null because every icon calls active.equals on it. Only the ids
     * "dismantle", "instant", "cleave", "fuga", "120" and "none" mark an icon as equipped; any
     * other value leaves all six unmarked. Cleave is only printed, so 40 shows "Damage: 40 (5 -
     * 100)" and is not clamped here.
     */
    public TechniqueGUI(Player p, String active, boolean malicious, boolean brutal, boolean graceful, int cleave, boolean powerBreak) {
        // 54 slots is six rows of nine, so slot n sits at row n / 9 and column n % 9.
        inventory = Bukkit.createInventory(this, 54, "§4§l⛩ §0S H R I N E §4§l⛩");

        // Dark frame
        ItemStack dark = pane(Material.BLACK_STAINED_GLASS_PANE, "§0");
        ItemStack edge = pane(Material.RED_STAINED_GLASS_PANE, "§4§l✦");
        // The fill must come first, because the corner panes and every icon below overwrite slots
        // it has already set.
        for (int i = 0; i < 54; i++) inventory.setItem(i, dark);
        // Slots 0, 8, 45 and 53 are the four corners of the 9-by-6 grid.
        for (int s : new int[]{0, 8, 45, 53}) inventory.setItem(s, edge);

        // Header
        inventory.setItem(4, header(p));

        // Row 2 — the techniques
        inventory.setItem(10, tech(Material.NETHERITE_SWORD, "§4§lDISMANTLE",
                active.equals("dismantle"), List.of(
                "§0A cut that opens the world.", "",
                "§0▸ 15 damage · pierces armour",
                "§0▸ Breaks whatever it crosses",
                "§0▸ No cooldown. Swing freely.", "",
                "§0▸ Left-click",
                "§0▸ Hold sneak 3s §8- the chant, 75 damage,",
                "§8  and every hand goes quiet for 10s")));
        // Techniques use slots 10, 12, 14 and 16 in the second row, leaving a dark pane between
        // each pair.
        inventory.setItem(12, tech(Material.SPECTRAL_ARROW, "§4§lINSTANT DISMANTLE",
                active.equals("instant"), List.of(
                "§0It does not travel. It is already there.", "",
                "§0▸ 30 damage · pierces armour",
                "§0▸ Leaves the world standing",
                "§0▸ Up to 100 blocks",
                "§8Your aim must be §0on§8 them, not near them.", "",
                "§0▸ Left-click · 2.5s")));
        // The configured cleave value is inserted into the lore, so the menu has to be rebuilt to
        // show a changed depth.
        inventory.setItem(14, tech(Material.NETHERITE_AXE, "§4§lCONTACT CLEAVE",
                active.equals("cleave"), List.of(
                "§0Cut to fit. A zombie doesn't need a hundred.", "",
                "§0▸ Everything within a block",
                "§0▸ Damage: §4" + cleave + " §0(5 - 100)",
                "§0▸ Pierces armour · no cooldown", "",
                "§0▸ Left-click",
                "§0▸ Sneak + scroll §8- set the depth")));
        // The lore ends with the charge and cooldown, matching the other technique icons.
        inventory.setItem(16, tech(Material.FIRE_CHARGE, "§4§lOPEN FURNACE: §6§lFUGA",
                active.equals("fuga"), List.of(
                "§0The furnace opens.", "",
                "§0▸ A burning arrow, up to 500 blocks",
                "§0▸ 500 damage across 50 blocks",
                "§0▸ The ground is taken with it",
                "§8Netherite, obsidian and bedrock are", "§8thrown, not broken.", "",
                "§0▸ Left-click · 2s charge · 30s")));

        // Capstone and passives
        inventory.setItem(22, tech(Material.NETHERITE_INGOT, "§4§l120% DISMANTLE",
                active.equals("120"), List.of(
                "§0Full output. Nothing survives the line.", "",
                "§0▸ 1000 damage · pierces everything",
                "§0▸ 500 blocks, and it is §4fast",
                "§0▸ Cuts all it crosses", "",
                "§0▸ Left-click · 2m")));
        // Passives take the fourth row (29, 31, 33, 35), below the capstone at 22.
        inventory.setItem(29, passive(Material.MAGMA_CREAM, "§4MALICIOUS", malicious, List.of(
                "§0Speed, strength, and the ground", "§0means very little to you.")));
        // The second lore line switches text with powerBreak. Slot order in the code does not
        // matter because each passive has its own slot.
        inventory.setItem(35, passive(Material.NETHERITE_SCRAP, "§4DISMANTLE STRENGTH", powerBreak, List.of(
                "§7Projectile dismantle block-breaking.",
                powerBreak ? "§4§lMAX: §7the whole slash smashes through blocks"
                           : "§8Normal: light cut as it flies",
                "§8Click to toggle.")));
        inventory.setItem(31, passive(Material.PISTON, "§4BRUTAL LAUNCH", brutal, List.of(
                "§0Sneak and jump from solid ground.",
                "§0Fifty blocks up, and the ground", "§0goes outward in a ring.")));
        inventory.setItem(33, passive(Material.FEATHER, "§4GRACEFUL LANDING", graceful, List.of(
                "§0The ground does not get to hurt you.")));

        // Unequip — empty hand
        inventory.setItem(40, tech(Material.BARRIER, "§8§lUNEQUIP",
                active.equals("none"), List.of(
                "§0No hand raised.", "",
                "§0Clicking does ordinary things again.",
                "§0Passives keep working.")));
    }

    /**
     * Puts the player's name in the first lore line under a fixed title, followed by a fixed
     * controls summary.
     */
    private ItemStack header(Player p) {
        ItemStack it = new ItemStack(Material.WITHER_SKELETON_SKULL);
        ItemMeta m = it.getItemMeta();
        m.setDisplayName("§4§l✦ KING OF CURSES ✦");
        m.setLore(List.of(
                "§8" + p.getName(), "",
                "§0§lCONTROLS §8(hands empty)",
                "§0▸ §8Right-click Shrine / sneak + right-click",
                "§0▸ §8Left-click - the equipped hand",
                "§0▸ §8Double-tap jump - air dash ×4",
                "§0▸ §8Sneak + jump - brutal launch", "",
                "§8\"Know your place, fool.\""));
        it.setItemMeta(m);
        return it;
    }

    /**
     * Builds a filler item whose only customisation is its display name.
     */
    private ItemStack pane(Material mat, String name) {
        ItemStack it = new ItemStack(mat);
        ItemMeta m = it.getItemMeta();
        m.setDisplayName(name);
        it.setItemMeta(m);
        return it;
    }

    /**
     * The lore is copied into an ArrayList because the List.of lists passed in are immutable and
     * add would throw. An equipped icon gets a red prefix, an "EQUIPPED" line and a glow. An
     * unequipped one gets a grey prefix and "Click to equip".
     */
    private ItemStack tech(Material mat, String name, boolean equipped, List<String> lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta m = it.getItemMeta();
        m.setDisplayName((equipped ? "§4❖ " : "§8❖ ") + name);
        List<String> full = new ArrayList<>(lore);
        full.add("");
        full.add(equipped ? "§4§l✔ EQUIPPED" : "§0Click to equip");
        m.setLore(full);
        if (equipped) {
            // Passing true skips the enchantment level check, and HIDE_ENCHANTS keeps the
            // enchantment line out of the tooltip, so only the glow shows.
            m.addEnchant(Enchantment.LURE, 1, true);
            m.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        // Technique icons always hide attribute lines, such as the sword and axe attack stats.
        // Passive icons do not.
        m.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        it.setItemMeta(m);
        return it;
    }

    /**
     * An enabled passive reads like "§4● §4MALICIOUS §4§lON", and a disabled one like "§8○
     * §4MALICIOUS §8off". The closing lore line offers the opposite action.
     */
    private ItemStack passive(Material mat, String name, boolean on, List<String> lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta m = it.getItemMeta();
        m.setDisplayName((on ? "§4● " : "§8○ ") + name + (on ? " §4§lON" : " §8off"));
        List<String> full = new ArrayList<>(lore);
        full.add("");
        full.add(on ? "§0Click to disable" : "§0Click to enable");
        m.setLore(full);
        if (on) { m.addEnchant(Enchantment.LURE, 1, true); m.addItemFlags(ItemFlag.HIDE_ENCHANTS); }
        it.setItemMeta(m);
        return it;
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
