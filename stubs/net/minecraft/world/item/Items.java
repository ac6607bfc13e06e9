// Stand-in for the game's Items: the vanilla items the mod, the example and the tests use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.*;

/**
 * Only these few items exist here; the game registers hundreds more.
 */
public class Items {
    public static final Item AIR = register("air", Blocks.AIR);
    public static final Item STONE = register("stone", Blocks.STONE);
    public static final Item DIRT = register("dirt", Blocks.DIRT);
    public static final Item EMERALD = register("emerald", null);
    public static final Item DIAMOND = register("diamond", null);
    public static final Item GOLD_INGOT = register("gold_ingot", null);
    public static final Item IRON_INGOT = register("iron_ingot", null);
    public static final Item APPLE = register("apple", null);
    public static final Item BREAD = register("bread", null);

    private static Item register(String name, Block block) {
        Item item = block == null ? new Item(new Item.Properties()) : new BlockItem(block, new Item.Properties());
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
