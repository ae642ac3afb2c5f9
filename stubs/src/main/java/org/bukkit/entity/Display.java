// Stand-in for the Paper server API: a display entity, drawn by clients and taking no space.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/**
 * Settings are only stored here, unlike Paper, which sends them to clients to draw the entity and
 * whose Brightness rejects light outside 0 to 15.
 */
public abstract class Display extends Entity {
    private Transformation transformation;
    private Brightness brightness;
    private Billboard billboard = Billboard.FIXED;
    private float viewRange = 1;
    private int interpolationDuration, interpolationDelay, teleportDuration;

    protected Display(String typeName) { super(typeName, 0, 0); }

    public void setTransformation(Transformation t) { transformation = t; }

    public void setBrightness(Brightness b) { brightness = b; }

    public void setBillboard(Billboard b) { billboard = b; }

    public void setViewRange(float range) { viewRange = range; }

    public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }

    public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }

    public void setTeleportDuration(int ticks) { teleportDuration = ticks; }

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    /** Block and sky light, 0 to 15 each. */
    public static final class Brightness {
        private final int blockLight, skyLight;

        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }
    }
}
