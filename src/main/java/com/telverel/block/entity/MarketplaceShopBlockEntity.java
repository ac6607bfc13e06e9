/*
 * Holds one shop's state: owner, name, two mode flags and 64 listing slots. Each slot points at a
 * warehouse tab and slot and keeps its own price, currency and a copy of the listed item. Every
 * mutator except the plain owner and name setters marks the entity dirty and pushes a block
 * update. The update packet carries the full saved tag, so clients see the same fields the server
 * stores. Outside browse mode the price and currency readers treat the active listings as one
 * bundle. The entity also acts as the menu provider, supplying the menu type, the title and the
 * buffer the menu opens with.
 */
package com.telverel.block.entity;

import com.telverel.inventory.MarketplaceShopMenu;
import com.telverel.registry.MarketplaceRegistry;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.platform.PlatformHelper;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MarketplaceShopBlockEntity extends BlockEntity implements PlatformHelper.MenuProvider {
    /**
     * Stays null until placement assigns an owner; the UUID tag is only saved when it is set.
     */
    private UUID ownerUuid;
    private String ownerName = "";
    private String shopName = "";
    private boolean autoRefill = false;
    private boolean browseMode = false;

    /**
     * These are parallel arrays indexed by listing slot 0 to 63, and an index outside that range
     * throws. A slot's entries only mean something while active is true.
     */
    private final boolean[] active = new boolean[64];
    private final int[] tabIndex = new int[64];
    private final int[] slotIndex = new int[64];

    // Shop-wide price and currency, used when not in browse mode
    private long price = 0;
    /**
     * Holds the last currency set outside browse mode, and is the fallback when no active listing
     * has a currency.
     */
    private String currencyGroup = "emerald";

    // Per-slot fields
    private final long[] prices = new long[64];
    private final String[] currencies = new String[64];

    /**
     * Holds copies of the listed items for display; each entry starts as ItemStack.EMPTY rather
     * than null.
     */
    private final ItemStack[] cachedStack = new ItemStack[64];

    public MarketplaceShopBlockEntity(BlockPos pos, BlockState state) {
        super(MarketplaceRegistry.SHOP_BLOCK_ENTITY.get(), pos, state);
        // Fresh slots get EMPTY and emerald so that readers never meet null before a listing is
        // written.
        for (int i = 0; i < 64; i++) {
            cachedStack[i] = ItemStack.EMPTY;
            currencies[i] = "emerald";
        }
    }

    public UUID getOwnerUuid() { return ownerUuid; }
    public void setOwnerUuid(UUID ownerUuid) { this.ownerUuid = ownerUuid; }

    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }

    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }

    public boolean isAutoRefill() { return autoRefill; }
    /**
     * The mode setters save and sync themselves, unlike the owner and name setters, which leave
     * that to the caller.
     */
    public void setAutoRefill(boolean autoRefill) {
        this.autoRefill = autoRefill;
        setChanged();
        syncToClients();
    }

    public boolean isBrowseMode() { return browseMode; }
    public void setBrowseMode(boolean browseMode) {
        this.browseMode = browseMode;
        setChanged();
        syncToClients();
    }

    public boolean isSlotActive(int slot) { return active[slot]; }
    public int getSlotTab(int slot) { return tabIndex[slot]; }
    public int getSlotIndex(int slot) { return slotIndex[slot]; }

    /**
     * In browse mode each listing has its own price. Otherwise the slot argument is ignored and
     * every active price is summed: active prices 5 and 7 give 12 for any slot asked.
     */
    public long getSlotPrice(int slot) {
        if (browseMode) {
            return prices[slot];
        } else {
            long sum = 0;
            for (int i = 0; i < 64; i++) {
                if (active[i]) {
                    sum += prices[i];
                }
            }
            return sum;
        }
    }

    /**
     * Outside browse mode the first active listing in slot order with a non-empty currency wins;
     * with none, the shop-wide currency is used, then emerald.
     */
    public String getSlotCurrency(int slot) {
        if (browseMode) {
            return currencies[slot];
        } else {
            for (int i = 0; i < 64; i++) {
                if (active[i] && currencies[i] != null && !currencies[i].isEmpty()) {
                    return currencies[i];
                }
            }
            return currencyGroup != null ? currencyGroup : "emerald";
        }
    }

    /**
     * The raw getters ignore the mode and read the slot's own stored value.
     */
    public long getRawSlotPrice(int slot) { return prices[slot]; }
    public String getRawSlotCurrency(int slot) { return currencies[slot]; }

    /**
     * Returns the stored stack itself, so a change made by the caller changes the cached item.
     */
    public ItemStack getSlotCachedStack(int slot) { return cachedStack[slot]; }

    /**
     * Writes one listing. Outside browse mode the shop-wide price and currency follow the last
     * listing written. The stack is copied so that later changes to the caller's stack leave the
     * listing alone.
     */
    public void setListing(int slot, boolean active, int tab, int slotIdx, long price, String currency, ItemStack stack) {
        this.active[slot] = active;
        this.tabIndex[slot] = tab;
        this.slotIndex[slot] = slotIdx;
        this.prices[slot] = price;
        this.currencies[slot] = currency;
        if (!browseMode) {
            this.price = price;
            this.currencyGroup = currency;
        }
        this.cachedStack[slot] = stack.copy();
        setChanged();
        syncToClients();
    }

    /**
     * Resets the slot to the same defaults the constructor uses.
     */
    public void clearListing(int slot) {
        this.active[slot] = false;
        this.tabIndex[slot] = 0;
        this.slotIndex[slot] = 0;
        this.prices[slot] = 0;
        this.currencies[slot] = "emerald";
        this.cachedStack[slot] = ItemStack.EMPTY;

        // The shop-wide price is cleared only when the last active listing goes and the shop is
        // not in browse mode.
        boolean anyActive = false;
        for (int i = 0; i < 64; i++) {
            if (this.active[i]) {
                anyActive = true;
                break;
            }
        }

        if (!anyActive && !browseMode) {
            this.price = 0;
        }
        setChanged();
        syncToClients();
    }

    private void syncToClients() {
        // This does nothing before the entity has a level or on the client; on the server the
        // block update makes clients receive getUpdatePacket.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so clients get everything
        // saveAdditional writes.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The full save is reused as the sync tag, including the owner and every slot's item.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // The owner is only replaced when the tag has one, so a tag without it keeps the current
        // owner.
        if (tag.hasUUID("OwnerUUID")) {
            ownerUuid = tag.getUUID("OwnerUUID");
        }

        // Missing keys read as empty, false or zero, and empty currencies fall back to emerald.
        ownerName = tag.getString("OwnerName");
        shopName = tag.getString("ShopName");
        autoRefill = tag.getBoolean("AutoRefill");
        browseMode = tag.getBoolean("BrowseMode");
        price = tag.getLong("Price");
        currencyGroup = tag.getString("Currency");
        if (currencyGroup.isEmpty()) {
            currencyGroup = "emerald";
        }

        for (int i = 0; i < 64; i++) {
            // getCompound returns an empty tag for a missing slot, which loads as an inactive,
            // empty listing.
            CompoundTag slotTag = tag.getCompound("Slot_" + i);
            active[i] = slotTag.getBoolean("Active");
            tabIndex[i] = slotTag.getInt("Tab");
            slotIndex[i] = slotTag.getInt("Slot");
            prices[i] = slotTag.getLong("Price");
            currencies[i] = slotTag.getString("Currency");
            if (currencies[i].isEmpty()) {
                currencies[i] = "emerald";
            }
            if (slotTag.contains("Item")) {
                // An item that fails to parse becomes EMPTY instead of stopping the load.
                cachedStack[i] = ItemStack.parse(registries, slotTag.getCompound("Item")).orElse(ItemStack.EMPTY);
            } else {
                cachedStack[i] = ItemStack.EMPTY;
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        if (ownerUuid != null) {
            tag.putUUID("OwnerUUID", ownerUuid);
        }

        tag.putString("OwnerName", ownerName == null ? "" : ownerName);
        tag.putString("ShopName", shopName == null ? "" : shopName);
        tag.putBoolean("AutoRefill", autoRefill);
        tag.putBoolean("BrowseMode", browseMode);
        tag.putLong("Price", price);
        // A null currency is written as emerald, which matches the fallback used on load.
        tag.putString("Currency", currencyGroup == null ? "emerald" : currencyGroup);

        for (int i = 0; i < 64; i++) {
            CompoundTag slotTag = new CompoundTag();
            slotTag.putBoolean("Active", active[i]);
            slotTag.putInt("Tab", tabIndex[i]);
            slotTag.putInt("Slot", slotIndex[i]);
            slotTag.putLong("Price", prices[i]);
            slotTag.putString("Currency", currencies[i] == null ? "emerald" : currencies[i]);
            // Empty stacks are left out because ItemStack.save rejects an empty stack; on load the
            // missing key gives EMPTY.
            if (!cachedStack[i].isEmpty()) {
                slotTag.put("Item", cachedStack[i].save(registries));
            }
            tag.put("Slot_" + i, slotTag);
        }
    }

    public MenuType<?> getMenuType() {
        return MarketplaceRegistry.SHOP_MENU.get();
    }

    public void writeBuffer(RegistryFriendlyByteBuf buf) {
        // Whatever reads this buffer must read in the same order: position, then columns, rows and
        // the per-shop listing cap.
        buf.writeBlockPos(worldPosition);
        ModConfig config = ModConfig.get();
        buf.writeInt(config.columns);
        buf.writeInt(config.rows);
        buf.writeInt(config.maxMarketplaceListingsPerShop);
    }

    public Component getDisplayName() {
        return shopName.isEmpty() ? Component.translatable("block.telverel.shop") : Component.literal(shopName);
    }

    public AbstractContainerMenu createMenu(int syncId, Inventory playerInventory) {
        return new MarketplaceShopMenu(syncId, playerInventory, worldPosition);
    }
}
