// Stand-in for the game's DataComponentType: the key of some data an item stack carries.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
