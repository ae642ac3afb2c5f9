// Stand-in for the Paper server API: the materials the plug-in names, those the stand-in world is made of, and the blocks
// a player picks for a blade.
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
    SHROOMLIGHT, STONE, WHITE_CONCRETE, WITHER_SKELETON_SKULL, YELLOW_CONCRETE,
    // Solid blocks a player picks for a blade's core or rim.
    WHITE_WOOL, WHITE_STAINED_GLASS, WHITE_TERRACOTTA, ORANGE_WOOL, ORANGE_TERRACOTTA, MAGENTA_CONCRETE, MAGENTA_WOOL,
    MAGENTA_STAINED_GLASS, MAGENTA_TERRACOTTA, LIGHT_BLUE_CONCRETE, LIGHT_BLUE_WOOL, LIGHT_BLUE_STAINED_GLASS,
    LIGHT_BLUE_TERRACOTTA, YELLOW_WOOL, YELLOW_STAINED_GLASS, YELLOW_TERRACOTTA, LIME_CONCRETE, LIME_WOOL,
    LIME_STAINED_GLASS, LIME_TERRACOTTA, PINK_CONCRETE, PINK_WOOL, PINK_STAINED_GLASS, PINK_TERRACOTTA, GRAY_CONCRETE,
    GRAY_WOOL, GRAY_TERRACOTTA, LIGHT_GRAY_CONCRETE, LIGHT_GRAY_WOOL, LIGHT_GRAY_TERRACOTTA, CYAN_CONCRETE, CYAN_WOOL,
    CYAN_STAINED_GLASS, CYAN_TERRACOTTA, PURPLE_CONCRETE, PURPLE_WOOL, PURPLE_STAINED_GLASS, PURPLE_TERRACOTTA,
    BLUE_CONCRETE, BLUE_WOOL, BLUE_STAINED_GLASS, BLUE_TERRACOTTA, BROWN_CONCRETE, BROWN_WOOL, BROWN_STAINED_GLASS,
    BROWN_TERRACOTTA, GREEN_CONCRETE, GREEN_WOOL, GREEN_STAINED_GLASS, GREEN_TERRACOTTA, RED_WOOL, RED_STAINED_GLASS,
    RED_TERRACOTTA, BLACK_WOOL, BLACK_TERRACOTTA, GLASS, TERRACOTTA, OBSIDIAN, CRYING_OBSIDIAN, NETHERITE_BLOCK,
    DIAMOND_BLOCK, GOLD_BLOCK, IRON_BLOCK, EMERALD_BLOCK, LAPIS_BLOCK, REDSTONE_BLOCK, COAL_BLOCK, COPPER_BLOCK,
    AMETHYST_BLOCK, QUARTZ_BLOCK, SEA_LANTERN, DIRT, SAND, GRAVEL, COBBLESTONE, DEEPSLATE, NETHERRACK, END_STONE,
    BLACKSTONE, OAK_PLANKS, OAK_LOG;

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
