/*
 * Defines the marketplace's network messages and handles the client-to-server ones on the server.
 * Each payload record encodes its fields in write and decodes them in the same order in its buffer
 * constructor. register binds six client-to-server types to handlers and declares the warehouse
 * snapshot as a server-to-client type. Handlers find the shop at the sent position and check
 * ownership where it matters. They change warehouse items, locks and balances through the
 * warehouse API and update the block entity's listings, and after a change sendWarehouseSnapshot
 * sends the owner's active tab to their open menu. An active listing keeps its warehouse slot
 * locked until it is unlisted.
 */
package com.telverel.network;

import com.telverel.TelveRelMod;
import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.inventory.MarketplaceShopMenu;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class MarketplacePackets {

    /**
     * shopSlot is the listing index and tab is the warehouse tab. slotIdx is the warehouse slot,
     * or a player inventory slot when isFromInventory is set.
     */
    public record SetShopListingPayload(BlockPos pos, int shopSlot, int tab, int slotIdx, long price, String currency, boolean isFromInventory) implements CustomPacketPayload {
        public static final Type<SetShopListingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TelveRelMod.MOD_ID, "set_shop_listing"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetShopListingPayload> CODEC = StreamCodec.ofMember(SetShopListingPayload::write, SetShopListingPayload::new);
        /**
         * Fields must be read in write's order: block position, three varints, a long, a string,
         * then a boolean.
         */
        SetShopListingPayload(RegistryFriendlyByteBuf buf) { this(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readLong(), buf.readUtf(), buf.readBoolean()); }
        void write(RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeVarInt(shopSlot);
            buf.writeVarInt(tab);
            buf.writeVarInt(slotIdx);
            buf.writeLong(price);
            buf.writeUtf(currency);
            buf.writeBoolean(isFromInventory);
        }
        public Type<SetShopListingPayload> type() { return TYPE; }
    }

    public record RemoveShopListingPayload(BlockPos pos, int shopSlot) implements CustomPacketPayload {
        public static final Type<RemoveShopListingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TelveRelMod.MOD_ID, "remove_shop_listing"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RemoveShopListingPayload> CODEC = StreamCodec.ofMember(RemoveShopListingPayload::write, RemoveShopListingPayload::new);
        RemoveShopListingPayload(RegistryFriendlyByteBuf buf) { this(buf.readBlockPos(), buf.readVarInt()); }
        void write(RegistryFriendlyByteBuf buf) { buf.writeBlockPos(pos); buf.writeVarInt(shopSlot); }
        public Type<RemoveShopListingPayload> type() { return TYPE; }
    }

    public record ToggleAutoRefillPayload(BlockPos pos, boolean autoRefill) implements CustomPacketPayload {
        public static final Type<ToggleAutoRefillPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TelveRelMod.MOD_ID, "toggle_auto_refill"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleAutoRefillPayload> CODEC = StreamCodec.ofMember(ToggleAutoRefillPayload::write, ToggleAutoRefillPayload::new);
        ToggleAutoRefillPayload(RegistryFriendlyByteBuf buf) { this(buf.readBlockPos(), buf.readBoolean()); }
        void write(RegistryFriendlyByteBuf buf) { buf.writeBlockPos(pos); buf.writeBoolean(autoRefill); }
        public Type<ToggleAutoRefillPayload> type() { return TYPE; }
    }

    public record ToggleBrowseModePayload(BlockPos pos, boolean browseMode) implements CustomPacketPayload {
        public static final Type<ToggleBrowseModePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TelveRelMod.MOD_ID, "toggle_browse_mode"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleBrowseModePayload> CODEC = StreamCodec.ofMember(ToggleBrowseModePayload::write, ToggleBrowseModePayload::new);
        ToggleBrowseModePayload(RegistryFriendlyByteBuf buf) { this(buf.readBlockPos(), buf.readBoolean()); }
        void write(RegistryFriendlyByteBuf buf) { buf.writeBlockPos(pos); buf.writeBoolean(browseMode); }
        public Type<ToggleBrowseModePayload> type() { return TYPE; }
    }

    public record CustomerBuyPayload(BlockPos pos, int shopSlot) implements CustomPacketPayload {
        public static final Type<CustomerBuyPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TelveRelMod.MOD_ID, "customer_buy"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CustomerBuyPayload> CODEC = StreamCodec.ofMember(CustomerBuyPayload::write, CustomerBuyPayload::new);
        CustomerBuyPayload(RegistryFriendlyByteBuf buf) { this(buf.readBlockPos(), buf.readVarInt()); }
        void write(RegistryFriendlyByteBuf buf) { buf.writeBlockPos(pos); buf.writeVarInt(shopSlot); }
        public Type<CustomerBuyPayload> type() { return TYPE; }
    }

    public record ChangeMarketplaceTabPayload(int newTab) implements CustomPacketPayload {
        public static final Type<ChangeMarketplaceTabPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TelveRelMod.MOD_ID, "change_marketplace_tab"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ChangeMarketplaceTabPayload> CODEC = StreamCodec.ofMember(ChangeMarketplaceTabPayload::write, ChangeMarketplaceTabPayload::new);
        ChangeMarketplaceTabPayload(RegistryFriendlyByteBuf buf) { this(buf.readVarInt()); }
        void write(RegistryFriendlyByteBuf buf) { buf.writeVarInt(newTab); }
        public Type<ChangeMarketplaceTabPayload> type() { return TYPE; }
    }

    public record UpdateMarketplaceWarehousePayload(int activeTab, int unlockedTabs, String[] tabNames, Map<String, String> lockedSlots, List<ItemStack> items) implements CustomPacketPayload {
        public static final Type<UpdateMarketplaceWarehousePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TelveRelMod.MOD_ID, "update_marketplace_warehouse"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UpdateMarketplaceWarehousePayload> CODEC = StreamCodec.ofMember(UpdateMarketplaceWarehousePayload::write, UpdateMarketplaceWarehousePayload::new);
        UpdateMarketplaceWarehousePayload(RegistryFriendlyByteBuf buf) {
            // Each collection is preceded by its size: the names array is created from the first
            // count, and the lock pairs and item stacks are each read after their own count.
            this(buf.readVarInt(), buf.readVarInt(), new String[buf.readVarInt()], new HashMap<>(), new ArrayList<>());
            for (int i = 0; i < tabNames.length; i++) {
                tabNames[i] = buf.readUtf();
            }
            for (int i = buf.readVarInt(); i > 0; i--) {
                lockedSlots.put(buf.readUtf(), buf.readUtf());
            }
            for (int i = buf.readVarInt(); i > 0; i--) {
                // The optional codec carries empty stacks as well, so empty warehouse slots keep
                // their positions in the list.
                items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            }
        }
        void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(activeTab);
            buf.writeVarInt(unlockedTabs);
            buf.writeVarInt(tabNames.length);
            for (String name : tabNames) {
                buf.writeUtf(name);
            }
            buf.writeVarInt(lockedSlots.size());
            // Pair order does not matter, because the reader puts the pairs back into a HashMap.
            lockedSlots.forEach((key, reason) -> {
                buf.writeUtf(key);
                buf.writeUtf(reason);
            });
            buf.writeVarInt(items.size());
            for (ItemStack stack : items) {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
            }
        }
        public Type<UpdateMarketplaceWarehousePayload> type() { return TYPE; }
    }

    public static void register() {
        Platform.get().registerServerReceiver(SetShopListingPayload.TYPE, SetShopListingPayload.CODEC, MarketplacePackets::setListing);
        Platform.get().registerServerReceiver(RemoveShopListingPayload.TYPE, RemoveShopListingPayload.CODEC, (p, player) -> {
            MarketplaceShopBlockEntity be = shop(player, p.pos(), true);
            // Only the owner can remove a listing, and only an active one; its slot is unlocked
            // before the view is refreshed.
            if (be != null && be.isSlotActive(p.shopSlot())) {
                unlist(be, p.shopSlot());
                sendWarehouseSnapshot(player);
            }
        });
        Platform.get().registerServerReceiver(ToggleAutoRefillPayload.TYPE, ToggleAutoRefillPayload.CODEC, (p, player) -> {
            MarketplaceShopBlockEntity be = shop(player, p.pos(), true);
            if (be != null) be.setAutoRefill(p.autoRefill());
        });
        Platform.get().registerServerReceiver(ToggleBrowseModePayload.TYPE, ToggleBrowseModePayload.CODEC, (p, player) -> {
            MarketplaceShopBlockEntity be = shop(player, p.pos(), true);
            if (be != null) be.setBrowseMode(p.browseMode());
        });
        Platform.get().registerServerReceiver(CustomerBuyPayload.TYPE, CustomerBuyPayload.CODEC, MarketplacePackets::buy);
        Platform.get().registerServerReceiver(ChangeMarketplaceTabPayload.TYPE, ChangeMarketplaceTabPayload.CODEC, (p, player) -> {
            // The server-side menu holds the tab the snapshots show.
            if (player.containerMenu instanceof MarketplaceShopMenu menu && menu.isOwner
                    && p.newTab() >= 0 && p.newTab() < RPGWarehouseMod.getAPI().getUnlockedTabs(player.getUUID())) {
                menu.activeTab = p.newTab();
                sendWarehouseSnapshot(player);
            }
        });
        // The snapshot is only declared here for sending; nothing on the server receives it.
        Platform.get().registerS2CPayload(UpdateMarketplaceWarehousePayload.TYPE, UpdateMarketplaceWarehousePayload.CODEC);
    }

    // The shop at pos, or null; with ownerOnly, null unless the player owns it.
    private static MarketplaceShopBlockEntity shop(ServerPlayer player, BlockPos pos, boolean ownerOnly) {
        return player.serverLevel().getBlockEntity(pos) instanceof MarketplaceShopBlockEntity be
                && (!ownerOnly || player.getUUID().equals(be.getOwnerUuid())) ? be : null;
    }

    private static void setListing(SetShopListingPayload p, ServerPlayer player) {
        MarketplaceShopBlockEntity be = shop(player, p.pos(), true);
        // Rejected without a message when the sender is not the owner, the listing index is
        // outside 0 to limit − 1, the index is already in use, or the price is not positive.
        if (be == null || p.shopSlot() < 0 || p.shopSlot() >= ModConfig.get().maxMarketplaceListingsPerShop
                || be.isSlotActive(p.shopSlot()) || p.price() <= 0) return;
        IWarehouseAPI api = RPGWarehouseMod.getAPI();
        UUID owner = player.getUUID();
        int slot = p.slotIdx();
        if (p.isFromInventory()) {
            ItemStack held = player.getInventory().getItem(slot);
            if (held.isEmpty()) return;
            // Listings sell from the warehouse, so the item moves there first.
            slot = api.insertItem(owner, p.tab(), held.copy());
            if (slot < 0) {
                player.sendSystemMessage(Component.translatable("telverel.message.warehouse_tab_full"));
                return;
            }
            player.getInventory().setItem(p.slotIdx(), ItemStack.EMPTY);
        }
        ItemStack stack = api.getItem(owner, p.tab(), slot);
        // The stored item is read again and refused if the slot is empty or already locked, for
        // example by a listing in another shop.
        if (stack.isEmpty() || api.getLockedSlots(owner).containsKey(p.tab() + ":" + slot)) return;
        list(be, p.shopSlot(), p.tab(), slot, p.price(), p.currency(), stack);
        sendWarehouseSnapshot(player);
    }

    // close-shop releases listing locks by this reason's prefix.
    private static void list(MarketplaceShopBlockEntity be, int shopSlot, int tab, int slot, long price, String currency, ItemStack stack) {
        // The reason names the shop and its position as "x, y, z", and the lock is placed before
        // the listing is stored.
        RPGWarehouseMod.getAPI().lockSlot(be.getOwnerUuid(), tab, slot,
                "Shop Listing: " + be.getDisplayName().getString() + " at " + be.getBlockPos().toShortString());
        be.setListing(shopSlot, true, tab, slot, price, currency, stack);
    }

    private static void unlist(MarketplaceShopBlockEntity be, int shopSlot) {
        RPGWarehouseMod.getAPI().unlockSlot(be.getOwnerUuid(), be.getSlotTab(shopSlot), be.getSlotIndex(shopSlot));
        be.clearListing(shopSlot);
    }

    private static void buy(CustomerBuyPayload p, ServerPlayer buyer) {
        // Any player may buy, so ownership is not required here.
        MarketplaceShopBlockEntity be = shop(buyer, p.pos(), false);
        if (be == null) return;
        // Bundle mode sells every listing; there any slot gives the bundle's price and currency.
        List<Integer> sold = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            // In bundle mode every active index from 0 to 63 is sold; in browse mode only the
            // requested one.
            if (be.isSlotActive(i) && (!be.isBrowseMode() || i == p.shopSlot())) sold.add(i);
        }
        if (sold.isEmpty()) return;
        IWarehouseAPI api = RPGWarehouseMod.getAPI();
        UUID owner = be.getOwnerUuid();
        long price = be.getSlotPrice(p.shopSlot());
        String currency = be.getSlotCurrency(p.shopSlot());
        Component currencyName = Component.translatable("telverel.currency." + currency.toLowerCase());
        for (int s : sold) {
            ItemStack stored = api.getItem(owner, be.getSlotTab(s), be.getSlotIndex(s));
            // Every sold listing is checked before any money moves. If one slot no longer holds
            // the same item in at least the listed count, nothing is charged or taken.
            if (!ItemStack.isSameItemSameComponents(stored, be.getSlotCachedStack(s)) || stored.getCount() < be.getSlotCachedStack(s).getCount()) {
                buyer.sendSystemMessage(Component.translatable("telverel.message.item_unavailable"));
                return;
            }
        }
        if (!api.withdraw(buyer, currency, price)) {
            buyer.sendSystemMessage(Component.translatable("telverel.message.insufficient_funds", price, currencyName));
            return;
        }
        // The owner is credited only after the buyer's withdrawal succeeds.
        api.deposit(owner, currency, price);
        for (int s : sold) {
            int tab = be.getSlotTab(s), slot = be.getSlotIndex(s), count = be.getSlotCachedStack(s).getCount();
            ItemStack stored = api.getItem(owner, tab, slot);
            // Only the listed count is removed: with 10 stored and 4 listed, 6 stay in the
            // warehouse and the buyer gets 4; with exactly 4 stored, the slot is emptied.
            api.setItem(owner, tab, slot, stored.getCount() > count ? stored.copyWithCount(stored.getCount() - count) : ItemStack.EMPTY);
            buyer.getInventory().placeItemBackInInventory(stored.copyWithCount(count));
        }
        buyer.sendSystemMessage(Component.translatable("telverel.message.purchase_success", price, currencyName));
        ServerPlayer ownerPlayer = buyer.getServer().getPlayerList().getPlayer(owner);
        if (ownerPlayer != null) {
            ownerPlayer.sendSystemMessage(Component.translatable("telverel.message.shop_sale", buyer.getScoreboardName(), be.getDisplayName(), price, currencyName));
        }
        for (int s : sold) {
            // Refilling comes after the sale, so each listing is rebuilt from what the warehouse
            // now holds.
            refill(be, s, api);
        }
        if (ownerPlayer != null) sendWarehouseSnapshot(ownerPlayer);
    }

    // Auto-refill relists the same item from its own slot, else from any unlocked slot; else unlist.
    private static void refill(MarketplaceShopBlockEntity be, int s, IWarehouseAPI api) {
        UUID owner = be.getOwnerUuid();
        ItemStack listed = be.getSlotCachedStack(s);
        int tab = be.getSlotTab(s), slot = be.getSlotIndex(s);
        if (be.isAutoRefill()) {
            if (ItemStack.isSameItemSameComponents(api.getItem(owner, tab, slot), listed)) {
                // The new listing caches the slot's current stack, so 6 left after a sale of 4 is
                // relisted as 6 at the raw price and currency. An emptied slot fails this check.
                list(be, s, tab, slot, be.getRawSlotPrice(s), be.getRawSlotCurrency(s), api.getItem(owner, tab, slot));
                return;
            }
            Map<String, String> locks = api.getLockedSlots(owner);
            int size = ModConfig.get().columns * ModConfig.get().rows;
            // Only unlocked slots in unlocked tabs qualify, and the first match in tab-then-slot
            // order wins; the old slot's lock is released before the new slot is locked.
            for (int t = 0; t < api.getUnlockedTabs(owner); t++) {
                for (int i = 0; i < size; i++) {
                    ItemStack stack = api.getItem(owner, t, i);
                    if (!locks.containsKey(t + ":" + i) && ItemStack.isSameItemSameComponents(stack, listed)) {
                        api.unlockSlot(owner, tab, slot);
                        list(be, s, t, i, be.getRawSlotPrice(s), be.getRawSlotCurrency(s), stack);
                        return;
                    }
                }
            }
        }
        // Reached when auto-refill is off or no matching item is found, and unlocking frees the
        // old slot.
        unlist(be, s);
    }

    // Only an owner with their shop open gets the snapshot.
    public static void sendWarehouseSnapshot(ServerPlayer player) {
        if (!(player.containerMenu instanceof MarketplaceShopMenu menu) || !menu.isOwner) return;
        IWarehouseAPI api = RPGWarehouseMod.getAPI();
        UUID uuid = player.getUUID();
        List<String> names = api.getTabNames(uuid);
        String[] tabNames = new String[64];
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            // Names beyond those the API returns are padded with "", so exactly 64 are always
            // sent.
            tabNames[i] = i < names.size() ? names.get(i) : "";
        }
        // Only the active tab's items are sent, one per grid slot, while the locks cover every
        // tab.
        for (int i = 0; i < menu.totalWarehouseSlots; i++) {
            items.add(api.getItem(uuid, menu.activeTab, i));
        }
        Platform.get().sendToPlayer(player, new UpdateMarketplaceWarehousePayload(menu.activeTab, api.getUnlockedTabs(uuid), tabNames, api.getLockedSlots(uuid), items));
    }
}
