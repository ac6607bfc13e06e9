// Stand-in for the game's CompoundTag: named values in memory; a missing key reads as in the game.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putString(String key, String value) { tags.put(key, value); }
    public void putInt(String key, int value) { tags.put(key, value); }
    public void putLong(String key, long value) { tags.put(key, value); }
    public void putBoolean(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }
    /**
     * This keeps the UUID object itself, while the game stores four ints.
     */
    public void putUUID(String key, UUID value) { tags.put(key, value); }
    public Tag put(String key, Tag value) { return tags.put(key, value) instanceof Tag old ? old : null; }

    public String getString(String key) { return tags.get(key) instanceof String s ? s : ""; }
    public int getInt(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }
    public long getLong(String key) { return tags.get(key) instanceof Number n ? n.longValue() : 0; }
    public boolean getBoolean(String key) { return tags.get(key) instanceof Number n && n.byteValue() != 0; }
    /**
     * A missing key gives null here, while the game throws.
     */
    public UUID getUUID(String key) { return (UUID) tags.get(key); }
    public boolean hasUUID(String key) { return tags.get(key) instanceof UUID; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
    public boolean contains(String key) { return tags.containsKey(key); }
}
