// Stand-in for the game's GameRules: the registered keys (kept for the JVM's life) and one server's values.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class GameRules {
    // By name, so registering a name again replaces its key.
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() {
        for (Key<?> key : KEYS.values()) rules.put(key, key.type.constructor.get());
    }

    /**
     * The category is ignored here and a repeated name replaces the old key; the game groups rules
     * by category and throws on a duplicate name.
     */
    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, type);
        KEYS.put(name, key);
        return key;
    }

    // Stand-in: the registered keys, for the gamerule command.
    public static Collection<Key<?>> keys() {
        return KEYS.values();
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    /**
     * Only MISC here; the game also has player, mob, spawning, drop, update and chat categories.
     */
    public enum Category { MISC }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Type<T> type;

        private Key(String id, Type<T> type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> constructor;

        private Type(Supplier<T> constructor) {
            this.constructor = constructor;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private final BiConsumer<MinecraftServer, IntegerValue> callback;
        private int value;

        private IntegerValue(int value, BiConsumer<MinecraftServer, IntegerValue> callback) {
            this.value = value;
            this.callback = callback;
        }

        public static Type<IntegerValue> create(int defaultValue, BiConsumer<MinecraftServer, IntegerValue> callback) {
            return new Type<>(() -> new IntegerValue(defaultValue, callback));
        }

        public int get() {
            return value;
        }

        public void set(int value, @Nullable MinecraftServer server) {
            this.value = value;
            if (server != null) callback.accept(server, this);
        }
    }
}
