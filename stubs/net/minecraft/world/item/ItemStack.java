// Stand-in for the game's ItemStack: an item, a count and a custom name.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    private static final String NAME = "minecraft:custom_name";
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /**
     * Only the count, item id and custom name go over the wire here; the game's codec sends every
     * changed component.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        buf.writeVarInt(stack.getCount());
        if (stack.isEmpty()) return;
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        buf.writeUtf(stack.item.toString()).writeBoolean(name != null);
        if (name != null) buf.writeUtf(name.getString());
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())), count);
        if (buf.readBoolean()) stack.set(DataComponents.CUSTOM_NAME, Component.literal(buf.readUtf()));
        return stack;
    });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item item) { return getItem() == item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }
    /**
     * Always 64 here, whatever the item; the game reads each item's own maximum, so a sword gives
     * 1.
     */
    public int getMaxStackSize() { return 64; }
    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getDescription();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() || a.components.equals(b.components));
    }

    /**
     * An empty stack saves here like any other, and only the custom name is kept; the game throws
     * on an empty stack and saves every changed component.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag(), saved = new CompoundTag();
        tag.putString("id", item.toString());
        tag.putInt("count", count);
        if (has(DataComponents.CUSTOM_NAME)) {
            saved.putString(NAME, getHoverName().getString());
            tag.put("components", saved);
        }
        return tag;
    }

    // As in the game, air or an unknown id does not parse.
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag saved)) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(saved.getString("id")));
        if (item == Items.AIR) return Optional.empty();
        ItemStack stack = new ItemStack(item, saved.contains("count") ? saved.getInt("count") : 1);
        CompoundTag components = saved.getCompound("components");
        if (components.contains(NAME)) stack.set(DataComponents.CUSTOM_NAME, Component.literal(components.getString(NAME)));
        return Optional.of(stack);
    }
}
