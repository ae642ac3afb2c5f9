// Stand-in for the Paper server API: the particles the plug-in spawns (accepted, not shown).
package org.bukkit;

public enum Particle {
    ASH, CAMPFIRE_COSY_SMOKE, CLOUD, CRIT, DUST, EXPLOSION, FLAME, FLASH, LARGE_SMOKE, LAVA, SMALL_FLAME, SMOKE;

    /** Colour and size of a DUST particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
