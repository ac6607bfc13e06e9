// Stand-in for the game's HolderLookup: its Provider is only passed along.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
