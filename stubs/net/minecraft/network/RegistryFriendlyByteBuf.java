// Stand-in for the game's RegistryFriendlyByteBuf: a FriendlyByteBuf made for the registries.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * The registry access is dropped here, where the game's buffer keeps it for later reads.
     */
    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) { }
}
