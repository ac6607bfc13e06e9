/*
 * Registers the marketplace shop's block, block item, block entity type and menu type with
 * Platform, all under the id "shop", and keeps the returned suppliers for the rest of the mod to
 * read. Static fields initialize top to bottom, so SHOP_BLOCK is already assigned when the item
 * and block entity registrations use it.
 */
package com.telverel.registry;

import com.telverel.block.MarketplaceShopBlock;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.inventory.MarketplaceShopMenu;
import com.rpgwarehouse.storage.platform.Platform;

import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MarketplaceRegistry {
    public static final Supplier<MarketplaceShopBlock> SHOP_BLOCK = Platform.get().registerBlock("shop",
            () -> new MarketplaceShopBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Supplier<BlockItem> SHOP_ITEM = Platform.get().registerItem("shop",
            () -> new BlockItem(SHOP_BLOCK.get(), new Item.Properties()));
    public static final Supplier<BlockEntityType<MarketplaceShopBlockEntity>> SHOP_BLOCK_ENTITY =
            Platform.get().registerBlockEntityType("shop", MarketplaceShopBlockEntity::new, SHOP_BLOCK);
    public static final Supplier<MenuType<MarketplaceShopMenu>> SHOP_MENU = Platform.get().registerMenuType("shop", MarketplaceShopMenu::new);

    // Loading the class registers everything above.
    public static void init() {
    }
}
