// Stand-in for the Paper server API: one block position of a world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public Material getType() { return world.getType(x, y, z); }

    /** Physics is not simulated, so applyPhysics changes nothing here. */
    public void setType(Material type, boolean applyPhysics) { world.setType(x, y, z, type); }

    public BlockData getBlockData() { return getType().createBlockData(); }

    public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(x, y, z); }
}
