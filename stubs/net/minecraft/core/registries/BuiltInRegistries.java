// Stand-in for the game's BuiltInRegistries: the item and block registries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(ResourceLocation.withDefaultNamespace("air"));
    // The game's bootstrap: vanilla entries are found by id before anyone names Items. Read, not
    // dereferenced, as Items may be the class loading now.
    private static final Item BOOTSTRAP = Items.AIR;
}
