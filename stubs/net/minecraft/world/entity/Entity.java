// Stand-in for the game's Entity: an id, a level and a position.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;

    protected Entity(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }
    public String getScoreboardName() { return uuid.toString(); }
    /**
     * The game names an entity by its custom name or its type, not by this id.
     */
    public Component getName() { return Component.literal(getScoreboardName()); }
    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // What the player reads in chat.
    public void sendSystemMessage(Component message) {
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }
}
