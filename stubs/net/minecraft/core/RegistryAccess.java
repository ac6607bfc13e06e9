// Stand-in for the game's RegistryAccess: the server's registries, only passed along.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
