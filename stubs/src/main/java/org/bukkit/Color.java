// Stand-in for the Paper server API: an RGB colour.
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color((red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
    }
}
