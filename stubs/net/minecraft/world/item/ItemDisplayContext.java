// Stand-in for the game's ItemDisplayContext: how an item is shown.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    /**
     * Only four contexts here; the game also has hand and head ones.
     */
    NONE, GUI, GROUND, FIXED
}
