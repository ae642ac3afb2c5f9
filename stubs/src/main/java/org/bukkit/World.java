// Stand-in for the Paper server API: the one flat world, its blocks and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {
    /** Blocks that were set; every other block follows the flat rule of generated(). */
    private final Map<Long, Material> changed = new HashMap<>();
    private final Set<Entity> entities = new LinkedHashSet<>();
    private int nextEntityId = 1;

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    /** Bedrock at y 0, stone from 1 to 62, grass at 63, air above and below. */
    private static Material generated(int y) {
        if (y == 0) return Material.BEDROCK;
        if (y >= 1 && y <= 62) return Material.STONE;
        return y == 63 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public Material getType(int x, int y, int z) {
        return changed.getOrDefault(key(x, y, z), generated(y));
    }

    public void setType(int x, int y, int z, Material m) { changed.put(key(x, y, z), m); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** Every chunk is loaded. */
    public boolean isChunkLoaded(int cx, int cz) { return true; }

    /** Puts the entity into the world and gives it its id. */
    public <T extends Entity> T addEntity(T e, Location at) {
        e.teleport(at);
        e.setEntityId(nextEntityId++);
        entities.add(e);
        return e;
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    public boolean contains(Entity e) { return entities.contains(e); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> init) {
        T e;
        try {
            e = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), ex);
        }
        e.teleport(at);
        init.accept(e);
        return addEntity(e, at);
    }

    public FallingBlock spawnFallingBlock(Location at, BlockData data) { return addEntity(new FallingBlock(data), at); }

    /** The entities whose boxes overlap the box of half-sizes dx, dy, dz around the point. */
    public Collection<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        double[] box = {at.getX() - dx, at.getY() - dy, at.getZ() - dz, at.getX() + dx, at.getY() + dy, at.getZ() + dz};
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            double[] b = e.box();
            if (b[0] <= box[3] && b[3] >= box[0] && b[1] <= box[4] && b[4] >= box[1] && b[2] <= box[5] && b[5] >= box[2])
                found.add(e);
        }
        return found;
    }

    /** The nearest entity passing the filter whose box, grown by raySize, the ray meets within maxDistance. */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize,
                                           Predicate<? super Entity> filter) {
        Vector d = direction.clone().normalize();
        double[] o = {start.getX(), start.getY(), start.getZ()}, v = {d.getX(), d.getY(), d.getZ()};
        Entity best = null;
        double bestT = maxDistance;
        for (Entity e : entities) {
            if (!filter.test(e)) continue;
            double[] b = e.box();
            double near = 0, far = bestT;
            for (int i = 0; i < 3 && near <= far; i++) {
                double lo = b[i] - raySize, hi = b[i + 3] + raySize;
                if (Math.abs(v[i]) < 1e-12) {
                    if (o[i] < lo || o[i] > hi) near = far + 1;
                    continue;
                }
                double t1 = (lo - o[i]) / v[i], t2 = (hi - o[i]) / v[i];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far) {
                best = e;
                bestT = near;
            }
        }
        return best == null ? null : new RayTraceResult(start.toVector().add(d.multiply(bestT)), best);
    }

    /** Particles are accepted and not shown. */
    public <T> void spawnParticle(Particle particle, Location at, int count, double ox, double oy, double oz,
                                  double extra, T data, boolean force) {
    }

    /** Sounds are accepted and not played. */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }

    public void playSound(Location at, String sound, SoundCategory category, float volume, float pitch) {
    }

    /** One server tick for every entity: immunity and potion effects count down. */
    public void tick() {
        for (Entity e : getEntities()) e.tick();
    }
}
