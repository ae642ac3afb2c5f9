package com.brirorex.ultimatesukuna;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A slash drawn from two layered BlockDisplays: a core plane in front of a
 * larger rim plane offset behind it, both tilted to a roll angle.
 */
public final class Slash {

    private Slash() {
    }

    // Set while a manual cast spawns slashes; manual slashes get no billboard
    // and are turned by faceToward instead.
    private static final ThreadLocal<Boolean> MANUAL = ThreadLocal.withInitial(() -> false);
    /**
     * Mark that the next spawn is a manual cast (skips the billboard).
     */
    public static void beginManual() {
        // The flag is per thread, so it affects only create calls on the same thread. Pair it with
        // endManual, or later slashes on this thread stay manual.
        MANUAL.set(true);
    }

    public static void endManual() {
        MANUAL.set(false);
    }

    /**
     * Roll angles in degrees, in cycle order. 0 = vertical.
     */
    public static final float[] CYCLE = {0f, 90f, 45f, 135f};

    /**
     * A spawned slash: two drawn planes plus their local sizes. Remove when done.
     */
    public static final class Blade {
        /**
         * The core plane and the rim plane behind it.
         */
        BlockDisplay core, rim;
        float roll;
        // local sizes per plane (x along blade, y = height, z = depth)
        double coreX, coreY, coreZ;   // core, centered
        double rimX, rimY, rimZ;
        /**
         * This is the rim centre's offset along local depth. It is negative, which puts the rim
         * behind the core.
         */
        double rimOffZ;
        /**
         * This is fixed at creation from MANUAL, and faceToward does nothing unless it is set.
         */
        boolean manualFace = false;

        public void remove() {
            // The null and validity checks let remove run more than once, for example by the
            // scheduled cleanup after the caller already removed the blade.
            if (core != null && core.isValid()) core.remove();
            if (rim != null && rim.isValid()) rim.remove();
        }

        public void move(Location at) {
            if (rim != null && rim.isValid()) rim.teleport(at);
            if (core != null && core.isValid()) core.teleport(at);
        }

        /**
         * Re-orient both planes to face the viewer. Only manual slashes are
         * turned here; the others use a billboard.
         */
        public void faceToward(Location viewer, Location self) {
            if (!manualFace) return;
            Vector dir = viewer.toVector().subtract(self.toVector());
            // A viewer almost on the slash gives no usable direction, so the previous orientation
            // is kept.
            if (dir.lengthSquared() < 1e-3) return;
            Quaternionf face = faceQuat(dir.normalize(), roll);
            Slash.applyTransform(core, face, coreX, coreY, coreZ, 0);
            // The rim offset is rotated with the plane, so the rim stays behind the core along the
            // new facing.
            Slash.applyTransform(rim, face, rimX, rimY, rimZ, rimOffZ);
        }

        public boolean valid() {
            return core != null && core.isValid();
        }
    }

    // Re-apply the rotated bounds transform (self-centered; rim offset along new depth axis).
    private static void applyTransform(BlockDisplay bd, Quaternionf rot,
                                       double x, double y, double z, double offZ) {
        if (bd == null || !bd.isValid()) return;
        // The translation is the offset minus the rotated half-size. This puts the box centre
        // exactly at the offset, and the box turns about its own centre.
        Vector3f centre = new Vector3f((float) x / 2f, (float) y / 2f, (float) z / 2f);
        rot.transform(centre);
        Vector3f off = new Vector3f(0f, 0f, (float) offZ);
        rot.transform(off);
        bd.setTransformation(new Transformation(
                new Vector3f(off.x - centre.x, off.y - centre.y, off.z - centre.z),
                rot, new Vector3f((float) x, (float) y, (float) z), new Quaternionf()));
    }

    /**
     * Quaternion mapping local X (blade length), Y (plane height) and Z (depth)
     * to world: Z = n, X and Y perpendicular to it, then rolled in-plane around Z.
     */
    private static Quaternionf faceQuat(Vector n, float roll) {
        // A near-vertical n is almost parallel to world up, so the cross product would vanish.
        // World X is used instead.
        Vector worldUp = Math.abs(n.getY()) > 0.98
                ? new Vector(1, 0, 0) : new Vector(0, 1, 0);
        Vector bx = worldUp.clone().crossProduct(n).normalize(); // local X (right)
        // bx × by = n, so the basis is right-handed and orthonormal, as setFromNormalized
        // requires.
        Vector by = n.clone().crossProduct(bx).normalize();      // local Y (up)
        double r = Math.toRadians(roll);
        double c = Math.cos(r), si = Math.sin(r);
        // This rotates the in-plane axes by roll around n. For example, roll 90 gives lx = by and
        // ly = -bx.
        Vector lx = bx.clone().multiply(c).add(by.clone().multiply(si));
        Vector ly = by.clone().multiply(c).subtract(bx.clone().multiply(si));
        // JOML's constructor takes columns, so local X, Y and Z map to lx, ly and n.
        Matrix3f m = new Matrix3f(
                (float) lx.getX(), (float) lx.getY(), (float) lx.getZ(),
                (float) ly.getX(), (float) ly.getY(), (float) ly.getZ(),
                (float) n.getX(), (float) n.getY(), (float) n.getZ());
        return new Quaternionf().setFromNormalized(m);
    }

    /**
     * Spawn a slash at {@code at}. {@code length} = along the blade, {@code width} = wall height,
     * {@code roll} in degrees. Requires {@code plugin} for timed cleanup.
     */
    public static void spawn(Plugin plugin, Location at, Vector aimDir, float roll,
                             double length, double width, int lifetimeTicks) {
        spawn(plugin, at, aimDir, roll, length, width, lifetimeTicks, Material.RED_CONCRETE);
    }

    public static void spawn(Plugin plugin, Location at, Vector aimDir, float roll,
                             double length, double width, int lifetimeTicks, Material rim) {
        Blade b = create(at, aimDir, roll, length, width, rim);
        // b::remove runs after lifetimeTicks whether or not the displays still exist.
        plugin.getServer().getScheduler().runTaskLater(plugin, b::remove, lifetimeTicks);
    }

    /**
     * Spawn with a separate rim and core block.
     */
    public static void spawn(Plugin plugin, Location at, Vector aimDir, float roll,
                             double length, double width, int lifetimeTicks, Material rim, Material core) {
        Blade b = create(at, aimDir, roll, length, width, rim, core);
        plugin.getServer().getScheduler().runTaskLater(plugin, b::remove, lifetimeTicks);
    }

    /**
     * Build a slash and return it so the caller controls its lifetime.
     */
    public static Blade create(Location at, Vector aimDir, float roll,
                               double length, double width) {
        return create(at, aimDir, roll, length, width, Material.RED_CONCRETE);
    }

    public static Blade create(Location at, Vector aimDir, float roll,
                               double length, double width, Material rim) {
        return create(at, aimDir, roll, length, width, rim, Material.WHITE_CONCRETE);
    }

    /**
     * Build a slash and return it so the caller controls its lifetime.
     * <p>
     * `length` = along the blade, `width` = the vertical WALL HEIGHT.
     * The core is 80% of the height and sits in front of a larger rim plane
     * that is offset behind it.
     */
    public static Blade create(Location at, Vector aimDir, float roll,
                               double length, double width, Material rim, Material core) {
        // Rim is larger than the core by this amount in length and height.
        double borderW = width * 0.42;
        // core = 80% of the height
        double coreScale = 0.8;
        double coreHeight = width * coreScale;
        double coreDepth = coreHeight * 0.45;
        double gap = width * 0.3;                  // space between core and rim
        // For example, with width 2 the core depth is 0.72, the gap 0.6 and the rim depth 0.7.
        // That gives rimBack = 0.36 + 0.6 + 0.35 = 1.31, and the rim's front face sits 0.6 behind
        // the core's back face.
        double rimBack = coreDepth / 2 + gap + width * 0.35 / 2; // rim centre offset behind the core centre

        Blade blade = new Blade();
        blade.roll = roll;
        // For example, length 10 and width 2 give a rim of 10.84 x 2.84 x 0.7 and a core of 10 x
        // 1.6 x 0.72.
        blade.rimX = length + borderW; blade.rimY = width + borderW; blade.rimZ = width * 0.35;
        blade.rimOffZ = -rimBack;
        blade.coreX = length; blade.coreY = coreHeight; blade.coreZ = coreDepth;

        // MANUAL is read once here, so beginManual and endManual must surround the create call.
        blade.manualFace = MANUAL.get();
        blade.rim = slab(at, rim, roll, blade.rimX, blade.rimY, blade.rimZ, 0, 0, -rimBack, blade.manualFace);
        blade.core = slab(at, core, roll, blade.coreX, blade.coreY, blade.coreZ, 0, 0, 0, blade.manualFace);
        return blade;
    }

    // Build a single centered plane. offX/offY/offZ place the plane's center
    // relative to the spawn point; the plane rotates BOUNDS-CENTERED about
    // that center so offsetting it from the point doesn't change its roll axis.
    private static BlockDisplay slab(Location at, Material mat, float roll,
                                     double x, double y, double z,
                                     double offX, double offY, double offZ) {
        return slab(at, mat, roll, x, y, z, offX, offY, offZ, false);
    }

    private static BlockDisplay slab(Location at, Material mat, float roll,
                                     double x, double y, double z,
                                     double offX, double offY, double offZ, boolean manual) {
        return at.getWorld().spawn(at, BlockDisplay.class, bd -> {
            bd.setBlock(mat.createBlockData());
            bd.setViewRange(16f);
            // Full block and sky light (15 each) make the planes look lit regardless of their
            // surroundings.
            bd.setBrightness(new Display.Brightness(15, 15));
            // non-manual slashes billboard toward the viewer; manual ones are
            // turned by faceToward instead.
            if (!manual) bd.setBillboard(Display.Billboard.CENTER);
            // Zero durations make teleports and transform changes take effect at once, without
            // smoothing.
            bd.setInterpolationDuration(0);
            bd.setTeleportDuration(0);

            // This is only a roll about Z. Manual slashes get their facing later from faceToward.
            Quaternionf rot = new Quaternionf().rotateZ((float) Math.toRadians(roll));
            // bounds-centered pivot + separate spawn-relative offset
            Vector3f centre = new Vector3f((float) x / 2f, (float) y / 2f, (float) z / 2f);
            rot.transform(centre);
            // The offset is not rotated here. A Z-only offset, as create passes, is unchanged by a
            // Z rotation anyway.
            Vector3f off = new Vector3f((float) offX, (float) offY, (float) offZ);
            bd.setTransformation(new Transformation(
                    new Vector3f(off.x - centre.x, off.y - centre.y, off.z - centre.z),
                    rot,
                    new Vector3f((float) x, (float) y, (float) z),
                    new Quaternionf()));
        });
    }
}
