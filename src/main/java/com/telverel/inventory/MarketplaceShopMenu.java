/*
 * Builds the shop container menu from a shop position. The server constructor takes the columns,
 * rows and listing limit from the config, and the client constructor reads them from the opening
 * buffer. Both then find the shop block entity at that position in the player's own level. The
 * owner gets a columns × rows grid of warehouse slots above their inventory, while anyone else
 * gets only the 36 inventory slots at a fixed place. The tab, name, lock and item fields start
 * empty and are written from outside the menu.
 */
package com.telverel.inventory;

import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.registry.MarketplaceRegistry;
import com.rpgwarehouse.storage.config.ModConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

// The server's snapshots fill the owner's warehouse view on the client.
public class MarketplaceShopMenu extends AbstractContainerMenu {
    public final BlockPos shopPos;
    public final MarketplaceShopBlockEntity shopBlockEntity;
    /**
     * False when no shop block entity is at the position, so such a menu never shows a warehouse.
     */
    public final boolean isOwner;
    public final int columns, rows, totalWarehouseSlots, maxMarketplaceListingsPerShop;
    public final String shopName, ownerName;
    /**
     * Starts at tab 0; the server moves it when a valid tab-change packet arrives.
     */
    public int activeTab, unlockedTabs;
    /**
     * Sized for the 64 names that a snapshot always carries.
     */
    public final String[] tabNames = new String[64];
    /**
     * Keyed "tab:slot", as the warehouse API reports locks.
     */
    public final Map<String, String> clientLockedSlots = new HashMap<>();
    /**
     * Starts as totalWarehouseSlots empty stacks, one per grid slot.
     */
    public final List<ItemStack> clientWarehouseItems;
    public final SimpleContainer warehouseContainer;

    public MarketplaceShopMenu(int syncId, Inventory inventory, BlockPos pos) {
        this(syncId, inventory, pos, ModConfig.get().columns, ModConfig.get().rows, ModConfig.get().maxMarketplaceListingsPerShop);
    }

    public MarketplaceShopMenu(int syncId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Read left to right, in MarketplaceShopBlockEntity.writeBuffer's order.
        this(syncId, inventory, buf.readBlockPos(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    private MarketplaceShopMenu(int syncId, Inventory inventory, BlockPos pos, int columns, int rows, int maxListings) {
        super(MarketplaceRegistry.SHOP_MENU.get(), syncId);
        this.shopPos = pos;
        this.columns = columns;
        this.rows = rows;
        // For example, 9 columns by 6 rows gives 54 warehouse slots.
        this.totalWarehouseSlots = columns * rows;
        this.maxMarketplaceListingsPerShop = maxListings;
        Player player = inventory.player;
        this.shopBlockEntity = player.level().getBlockEntity(pos) instanceof MarketplaceShopBlockEntity be ? be : null;
        this.isOwner = shopBlockEntity != null && player.getUUID().equals(shopBlockEntity.getOwnerUuid());
        this.shopName = shopBlockEntity != null ? shopBlockEntity.getDisplayName().getString() : "";
        this.ownerName = shopBlockEntity != null ? shopBlockEntity.getOwnerName() : "";
        this.clientWarehouseItems = new ArrayList<>(Collections.nCopies(totalWarehouseSlots, ItemStack.EMPTY));
        this.warehouseContainer = new SimpleContainer(totalWarehouseSlots);

        int invX = 40;
        // A customer's inventory sits below the listings and the bundle button.
        int invY = 138;
        if (isOwner) {
            for (int i = 0; i < totalWarehouseSlots; i++) {
                // A view: only the server moves warehouse items.
                addSlot(new Slot(warehouseContainer, i, 8 + (i % columns) * 18, 18 + (i / columns) * 18) {
                    @Override
                    public boolean mayPickup(Player p) { return false; }

                    @Override
                    public boolean mayPlace(ItemStack stack) { return false; }
                });
            }
            invX = 8;
            // The owner's inventory starts 14 pixels below the grid; with 6 rows that is 18 + 108
            // + 14 = 140.
            invY = 18 + rows * 18 + 14;
        }
        // Inventory indices 9 to 35 come first in three rows, followed by the hotbar (0 to 8) 58
        // pixels lower. For an owner, menu slot numbers therefore begin after the warehouse slots.
        for (int i = 0; i < 27; i++) {
            addSlot(new Slot(inventory, 9 + i, invX + (i % 9) * 18, invY + (i / 9) * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, invX + i * 18, invY + 58));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Items are listed through the dialogs, not moved.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once there is no shop at the position or its block entity has been
        // removed.
        return shopBlockEntity != null && !shopBlockEntity.isRemoved();
    }
}
