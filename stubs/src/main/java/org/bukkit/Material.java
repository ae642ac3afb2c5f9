// Stand-in for the Paper server API: the materials the plug-in names, and those the stand-in world is made of.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    // Not blocks: items only.
    END_CRYSTAL(false, false), FEATHER(false, false), FERMENTED_SPIDER_EYE(false, false), FIRE_CHARGE(false, false),
    GOLD_INGOT(false, false), MAGMA_CREAM(false, false), NETHERITE_AXE(false, false), NETHERITE_INGOT(false, false),
    NETHERITE_SCRAP(false, false), NETHERITE_SWORD(false, false), RED_DYE(false, false), SPECTRAL_ARROW(false, false),
    // Blocks that are not solid.
    AIR(true, false), WATER(true, false), LAVA(true, false), END_PORTAL(true, false),
    // Solid blocks.
    BARRIER, BEDROCK, BLACK_CONCRETE, BLACK_STAINED_GLASS, BLACK_STAINED_GLASS_PANE, COMMAND_BLOCK, END_PORTAL_FRAME,
    GLOWSTONE, GRASS_BLOCK, GRAY_STAINED_GLASS, HONEYCOMB_BLOCK, HONEY_BLOCK, LIGHT_GRAY_STAINED_GLASS, MAGMA_BLOCK,
    ORANGE_CONCRETE, ORANGE_STAINED_GLASS, PISTON, RED_CONCRETE, RED_STAINED_GLASS_PANE, REINFORCED_DEEPSLATE,
    SHROOMLIGHT, STONE, WHITE_CONCRETE, WITHER_SKELETON_SKULL, YELLOW_CONCRETE;

    private final boolean block;
    private final boolean solid;

    Material() { this(true, true); }

    Material(boolean block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    public boolean isAir() { return this == AIR; }

    public boolean isBlock() { return block; }

    public boolean isSolid() { return solid; }

    public BlockData createBlockData() { return new BlockData(this); }

    /** The material of that name, in any case, with or without "minecraft:"; null if there is none. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
