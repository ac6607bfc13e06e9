/*
 * Handles the marketplace's network messages on the client. registerClient declares six
 * client-to-server payload types with their codecs and installs one receiver for the server's
 * warehouse update. Each send method wraps its arguments in the matching payload and hands it to
 * the platform layer. The receiver copies tab state, tab names, locked slots and item stacks from
 * an update into the player's open MarketplaceShopMenu, and ignores the update when a different
 * menu, or none, is open.
 */
package com.telverel.client;

import com.telverel.inventory.MarketplaceShopMenu;
import com.telverel.network.MarketplacePackets;
import com.rpgwarehouse.storage.platform.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public class MarketplacePacketsClient {

    /**
     * Registers the outgoing payload types with their codecs, then the single incoming update type
     * together with the handler that applies it.
     */
    public static void registerClient() {
        Platform.get().registerC2SPayload(MarketplacePackets.SetShopListingPayload.TYPE, MarketplacePackets.SetShopListingPayload.CODEC);
        Platform.get().registerC2SPayload(MarketplacePackets.RemoveShopListingPayload.TYPE, MarketplacePackets.RemoveShopListingPayload.CODEC);
        Platform.get().registerC2SPayload(MarketplacePackets.ToggleAutoRefillPayload.TYPE, MarketplacePackets.ToggleAutoRefillPayload.CODEC);
        Platform.get().registerC2SPayload(MarketplacePackets.ToggleBrowseModePayload.TYPE, MarketplacePackets.ToggleBrowseModePayload.CODEC);
        Platform.get().registerC2SPayload(MarketplacePackets.CustomerBuyPayload.TYPE, MarketplacePackets.CustomerBuyPayload.CODEC);
        Platform.get().registerC2SPayload(MarketplacePackets.ChangeMarketplaceTabPayload.TYPE, MarketplacePackets.ChangeMarketplaceTabPayload.CODEC);

        Platform.get().registerClientReceiver(MarketplacePackets.UpdateMarketplaceWarehousePayload.TYPE, MarketplacePackets.UpdateMarketplaceWarehousePayload.CODEC,
                (payload, player) -> handleUpdateMarketplaceWarehouse(payload, player));
    }

    // Senders (Client -> Server)
    public static void sendSetShopListing(BlockPos pos, int shopSlot, int tab, int slotIdx, long price, String currency, boolean isFromInventory) {
        Platform.get().sendToServer(new MarketplacePackets.SetShopListingPayload(pos, shopSlot, tab, slotIdx, price, currency, isFromInventory));
    }

    public static void sendRemoveShopListing(BlockPos pos, int shopSlot) {
        Platform.get().sendToServer(new MarketplacePackets.RemoveShopListingPayload(pos, shopSlot));
    }

    public static void sendToggleAutoRefill(BlockPos pos, boolean autoRefill) {
        Platform.get().sendToServer(new MarketplacePackets.ToggleAutoRefillPayload(pos, autoRefill));
    }

    public static void sendToggleBrowseMode(BlockPos pos, boolean browseMode) {
        Platform.get().sendToServer(new MarketplacePackets.ToggleBrowseModePayload(pos, browseMode));
    }

    public static void sendCustomerBuy(BlockPos pos, int shopSlot) {
        Platform.get().sendToServer(new MarketplacePackets.CustomerBuyPayload(pos, shopSlot));
    }

    public static void sendChangeMarketplaceTab(int newTab) {
        Platform.get().sendToServer(new MarketplacePackets.ChangeMarketplaceTabPayload(newTab));
    }

    // Receivers (Server -> Client)
    private static void handleUpdateMarketplaceWarehouse(MarketplacePackets.UpdateMarketplaceWarehousePayload payload, ServerPlayer player) {
        // Minecraft.execute defers the work to the client main thread, where menu and container
        // state live. The open menu is looked up inside the task, so an update that arrives after
        // the shop screen closed finds another menu or none and is dropped.
        Minecraft.getInstance().execute(() -> {
            LocalPlayer localPlayer = Minecraft.getInstance().player;
            if (localPlayer != null && localPlayer.containerMenu instanceof MarketplaceShopMenu menu) {
                menu.activeTab = payload.activeTab();
                menu.unlockedTabs = payload.unlockedTabs();
                
                // Fills exactly 64 tab names, so the payload's array and the menu's array must
                // each hold at least 64 entries. A blank name becomes a 1-based label: an empty
                // name at index 0 becomes "Tab 1".
                for (int i = 0; i < 64; i++) {
                    menu.tabNames[i] = payload.tabNames()[i].isEmpty() ? "Tab " + (i + 1) : payload.tabNames()[i];
                }
                
                // Clearing before copying leaves the menu with exactly the server's lock map,
                // rather than merging it with stale entries.
                menu.clientLockedSlots.clear();
                menu.clientLockedSlots.putAll(payload.lockedSlots());
                
                // Update warehouse container slots content on client immediately
                int size = payload.items().size();
                // Each item is written both to the client-side list and to the warehouse
                // container, so the visible slots change at once. Indices at or beyond the
                // payload's size keep their previous contents, and both targets need at least that
                // many slots.
                for (int i = 0; i < size; i++) {
                    menu.clientWarehouseItems.set(i, payload.items().get(i));
                    menu.warehouseContainer.setItem(i, payload.items().get(i));
                }
            }
        });
    }
}
