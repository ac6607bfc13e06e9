// Stand-in for the game's DefaultedRegistry: an unknown id or entry gives the default (air).
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> implements Registry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public DefaultedRegistry(ResourceLocation defaultKey) { this.defaultKey = defaultKey; }

    /**
     * A repeated id replaces the entry here, while the game rejects duplicate ids and freezes its
     * registries.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) { return byKey.getOrDefault(id, byKey.get(defaultKey)); }

    public ResourceLocation getKey(T value) { return keys.getOrDefault(value, defaultKey); }
}
