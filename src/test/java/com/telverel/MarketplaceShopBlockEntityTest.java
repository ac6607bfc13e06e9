/*
 * Builds shop block entities directly at 1 2 3 from the registered block's default state, with no
 * world. It drives them through setListing(slot, active, tab, index, price, currency, stack) and
 * the getters. The static block makes a Host first, so the mod and its registry are loaded before
 * SHOP_BLOCK.get() runs.
 */
package com.telverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.registry.MarketplaceRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// The listing rules the shop's jobs rest on: prices by mode, the shop-wide price, save and load.
class MarketplaceShopBlockEntityTest {
    static {
        new Host();
    }

    private final MarketplaceShopBlockEntity shop = newShop();

    private static MarketplaceShopBlockEntity newShop() {
        return new MarketplaceShopBlockEntity(new BlockPos(1, 2, 3), MarketplaceRegistry.SHOP_BLOCK.get().defaultBlockState());
    }

    @Test
    void bundleModeSumsPricesInTheFirstListedCurrencyAndBrowseModeDoesNot() {
        shop.setListing(5, true, 0, 1, 7, "emerald", new ItemStack(Items.APPLE, 2));
        shop.setListing(2, true, 0, 0, 5, "diamond", new ItemStack(Items.DIAMOND, 1));
        // Bundle mode, the starting mode, gives slot 5 the sum 7 + 5 = 12 in slot 2's currency,
        // diamond, though slot 2 was listed second.
        assertEquals(12, shop.getSlotPrice(5));
        assertEquals("diamond", shop.getSlotCurrency(5));
        shop.setBrowseMode(true);
        assertEquals(7, shop.getSlotPrice(5));
        assertEquals("emerald", shop.getSlotCurrency(5));
    }

    @Test
    void theShopWidePriceFollowsTheLastBundleListingAndResetsWhenTheLastGoes() {
        shop.setListing(0, true, 0, 0, 4, "diamond", new ItemStack(Items.DIAMOND, 1));
        shop.setListing(1, true, 0, 1, 6, "emerald", new ItemStack(Items.EMERALD, 1));
        shop.clearListing(1);
        CompoundTag tag = shop.getUpdateTag(null);
        // Clearing slot 1 still leaves the shop-wide price at its 6 emerald while slot 0 stays
        // listed.
        assertEquals(6, tag.getLong("Price"));
        assertEquals("emerald", tag.getString("Currency"));
        shop.clearListing(0);
        assertEquals(0, shop.getUpdateTag(null).getLong("Price"));
        // Clearing the last listing zeroes the price but keeps the currency, which then also
        // answers for the empty slot 0.
        assertEquals("emerald", shop.getUpdateTag(null).getString("Currency"));
        assertEquals("emerald", shop.getSlotCurrency(0));
    }

    @Test
    void aSavedShopLoadsBackEveryListing() {
        UUID owner = UUID.randomUUID();
        shop.setOwnerUuid(owner);
        shop.setOwnerName("Ann");
        shop.setAutoRefill(true);
        shop.setBrowseMode(true);
        ItemStack stack = new ItemStack(Items.DIAMOND, 5);
        shop.setListing(63, true, 2, 40, 9, "diamond", stack);
        // Emptying the caller's stack after listing checks that the shop does not keep that same
        // object: the loaded copy still counts 5.
        stack.shrink(5);
        MarketplaceShopBlockEntity loaded = newShop();
        // Null registries are passed to both the save and the load.
        loaded.loadAdditional(shop.saveWithoutMetadata(null), null);
        assertEquals(owner, loaded.getOwnerUuid());
        assertEquals("Ann", loaded.getOwnerName());
        assertTrue(loaded.isAutoRefill() && loaded.isBrowseMode() && loaded.isSlotActive(63));
        assertEquals(2, loaded.getSlotTab(63));
        assertEquals(40, loaded.getSlotIndex(63));
        assertEquals(9, loaded.getSlotPrice(63));
        assertEquals("diamond", loaded.getSlotCurrency(63));
        assertTrue(ItemStack.isSameItemSameComponents(new ItemStack(Items.DIAMOND), loaded.getSlotCachedStack(63)));
        assertEquals(5, loaded.getSlotCachedStack(63).getCount());
        // A slot never listed loads with an empty cached stack.
        assertTrue(loaded.getSlotCachedStack(0).isEmpty());
    }
}
