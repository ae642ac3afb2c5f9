// Stand-in for the Paper server API: an entity of the world, with its box, id and velocity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final String typeName;
    private final double width, height;
    private UUID uuid = UUID.randomUUID();
    private int id;
    private Location location;
    private Vector velocity = new Vector();

    public Entity(String typeName, double width, double height) {
        this.typeName = typeName;
        this.width = width;
        this.height = height;
    }

    /** The stand-in's name of the entity type, as the console prints it. */
    public String typeName() { return typeName; }

    public int getEntityId() { return id; }

    public void setEntityId(int id) { this.id = id; }

    public UUID getUniqueId() { return uuid; }

    protected void setUniqueId(UUID uuid) { this.uuid = uuid; }

    public World getWorld() { return location.getWorld(); }

    public Location getLocation() { return location == null ? null : location.clone(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public double getHeight() { return height; }

    /** The velocity is kept and shown, not applied: nothing moves by itself. */
    public void setVelocity(Vector v) { velocity = v.clone(); }

    public Vector getVelocity() { return velocity.clone(); }

    public boolean isValid() { return location != null && getWorld().contains(this); }

    public void remove() {
        if (location != null) getWorld().removeEntity(this);
    }

    /** min x, y, z then max x, y, z. */
    public double[] box() {
        double h = width / 2;
        return new double[]{location.getX() - h, location.getY(), location.getZ() - h,
                location.getX() + h, location.getY() + height, location.getZ() + h};
    }

    public void tick() {
    }
}
