// Stand-in for the game's Blocks: the vanilla blocks the mod and the example use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = register("air", 0);
    public static final Block STONE = register("stone", 1.5F);
    public static final Block DIRT = register("dirt", 0.5F);
    /**
     * A plain Block here, with no block entity, unlike the game's chest.
     */
    public static final Block CHEST = register("chest", 2.5F);

    private static Block register(String name, float strength) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), new Block(BlockBehaviour.Properties.of().strength(strength)));
    }
}
