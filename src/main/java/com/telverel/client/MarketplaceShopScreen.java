/*
 * Draws and drives a marketplace shop screen in two layouts chosen by menu.isOwner. Owners see
 * their warehouse grid and player inventory on the left and a paged 2x2 listing editor on the
 * right; customers see a card grid of active listings in browse mode (per-item prices, optional
 * search) or bundle mode (one price for all). Every action goes to the server through
 * MarketplacePacketsClient, while the screen keeps only view state. Modal overlays form a small
 * state machine in activeOverlay that render, renderTooltip and the input handlers check first.
 * Card and button rectangles are recomputed from the same constants in the render, tooltip, click
 * and scroll methods.
 */
package com.telverel.client;

import com.telverel.block.entity.MarketplaceShopBlockEntity;
import com.telverel.inventory.MarketplaceShopMenu;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.config.ModConfig;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

/**
 * Layout depends on menu.isOwner, menu.columns and menu.rows, all read once in the constructor.
 * Any change to card or button geometry has to be mirrored in renderOwnerShopListings,
 * renderCustomerShopListings, renderOverlays, renderTooltip, mouseClicked and mouseScrolled,
 * because each recomputes the same rectangles on its own.
 */
public class MarketplaceShopScreen extends AbstractContainerScreen<MarketplaceShopMenu> {
    /**
     * Kept only so renderLabels can draw the inventory's display name.
     */
    private final Inventory playerInventory;
    /**
     * Holding list for the menu's slots while an overlay is open during the base render pass; it
     * is refilled and emptied within a single render call, so it is empty between frames.
     */
    private final List<Slot> tempSlots = new ArrayList<>();
    
    /**
     * Only openListingSetup sets 1, only openConfirmListing moves 1 to 2, and only
     * openConfirmPurchase sets 3; cancelOverlay, which both confirm methods also call, returns to
     * 0.
     */
    private int activeOverlay = 0; // 0: None, 1: ListingSetup, 2: ConfirmListing, 3: ConfirmPurchase
    /**
     * Shop listing index the open overlay acts on, or -1 when none; in bundle mode purchases
     * always use 0.
     */
    private int selectedShopSlot = -1;
    /**
     * Set by right-clicking a warehouse or player inventory slot. It survives cancelOverlay so the
     * owner can retry with the same item, and it is cleared only after a listing is sent. The item
     * is read live from the slot each frame, not copied.
     */
    private Slot selectedWarehouseSlot = null;
    /**
     * Registered with addWidget rather than addRenderableWidget, so the base screen never draws
     * it; renderOverlays moves it into the price dialog and draws it above the dim backdrop.
     */
    private EditBox priceInput;
    private Button btnAutoRefillToggle;
    private Button btnBrowseModeToggle;
    
    /**
     * Zero-based page of the owner's listing editor; each page shows four listing indices,
     * ownerPage*4 to ownerPage*4+3.
     */
    private int ownerPage = 0;
    private Button btnPrevPage;
    private Button btnNextPage;
    private EditBox browseSearchField;
    /**
     * Scroll positions are counted in rows of two cards, not in items, and each mode keeps its
     * own. The render methods clamp them when the list shrinks.
     */
    private int browseScrollIndex = 0;
    private int bundleScrollIndex = 0;

    /**
     * Index of the first warehouse tab shown in the tab strip above the left panel.
     */
    private int tabScrollOffset = 0;
    /**
     * How many tabs fit in the strip, each taking 36 pixels; fixed at construction.
     */
    private final int maxVisibleTabs;
    
    /**
     * Pixel width of the left warehouse panel: an 8 pixel margin each side plus 18 per slot
     * column.
     */
    private final int warehouseWidth;
    /**
     * Currency code attached to a new listing; openListingSetup replaces it with the first entry
     * of getCurrencyTypes.
     */
    private String selectedCurrency = "c";
    /**
     * Whether the currency choice list under the currency button is open inside the price dialog.
     */
    private boolean currencyDropdownOpen = false;

    /**
     * Sizes are computed here because the base init centres leftPos and topPos from imageWidth and
     * imageHeight, so they must be final before init runs.
     */
    public MarketplaceShopScreen(MarketplaceShopMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.playerInventory = playerInventory;
        // With 9 columns: 16 + 9*18 = 178 pixels.
        this.warehouseWidth = 16 + (menu.columns * 18);
        // With 9 columns: 162 / 38 = 4 tabs; narrow warehouses still get at least 3.
        this.maxVisibleTabs = Math.max(3, (menu.columns * 18) / 38);
        
        if (menu.isOwner) {
            // The owner layout puts the 240 pixel shop panel to the right of the warehouse, so 9
            // columns give 178 + 240 = 418.
            this.imageWidth = warehouseWidth + 240; 
            // Height grows with warehouse rows: 6 rows give 116 + 108 = 224.
            this.imageHeight = 116 + (menu.rows * 18);
        } else {
            // Customers get a fixed 240 by 216 frame with no warehouse panel.
            this.imageWidth = 240;
            this.imageHeight = 216;
        }
    }

    @Override
    protected void init() {
        // Must run first: it sets leftPos and topPos, which every widget position below is built
        // from.
        super.init();
        int x = leftPos;
        int y = topPos;
        
        // Placed at 0,0 only as a placeholder; renderOverlays sets its real position and width
        // every frame while the price dialog is shown.
        priceInput = new EditBox(font, 0, 0, 80, 12, Component.translatable("telverel.gui.price_placeholder"));
        // Nine characters plus the digits-only filter in charTyped cap the price at 999,999,999,
        // so Long.parseLong cannot overflow on this field.
        priceInput.setMaxLength(9);
        priceInput.setBordered(true);
        priceInput.setValue("");
        priceInput.setVisible(false);
        // Added so it receives focus and input routing, but not drawing (see the field comment).
        this.addWidget(priceInput);

        // Customer search field
        browseSearchField = new EditBox(font, x + 10, y + 16, 220, 12, Component.literal("Search..."));
        // Starts hidden; renderCustomerShopListings makes it visible only in browse mode with more
        // than 8 active listings and no overlay open.
        browseSearchField.setMaxLength(32);
        browseSearchField.setBordered(true);
        browseSearchField.setValue("");
        browseSearchField.setVisible(false);
        // Renderable, so the base screen draws it whenever it is visible.
        this.addRenderableWidget(browseSearchField);

        // For customers these four buttons stay null, which is why render checks them for null
        // before touching them.
        if (menu.isOwner) {
            // Auto-refill toggle
            boolean autoRefill = menu.shopBlockEntity != null && menu.shopBlockEntity.isAutoRefill();
            // The label reflects the block entity's state when the screen opens; with no block
            // entity it reads as off.
            String refillStatus = autoRefill ? Component.translatable("telverel.gui.on").getString() : Component.translatable("telverel.gui.off").getString();
            this.btnAutoRefillToggle = Button.builder(Component.translatable("telverel.gui.auto_refill", refillStatus), b -> toggleAutoRefill())
                .bounds(x + warehouseWidth + 10, y + imageHeight - 56, 110, 14).build();
            this.addRenderableWidget(this.btnAutoRefillToggle);

            // Selling mode toggle (browse / bundle)
            boolean browseMode = menu.shopBlockEntity != null && menu.shopBlockEntity.isBrowseMode();
            // Same pattern as the refill label: the current mode is read from the local block
            // entity, defaulting to bundle mode when it is absent.
            String browseModeStr = browseMode ? Component.translatable("telverel.gui.browse_mode").getString() : Component.translatable("telverel.gui.bundle_mode").getString();
            this.btnBrowseModeToggle = Button.builder(Component.translatable("telverel.gui.selling_mode", browseModeStr), b -> toggleBrowseMode())
                .bounds(x + warehouseWidth + 10, y + imageHeight - 38, 214, 14).build();
            this.addRenderableWidget(this.btnBrowseModeToggle);

            // Owner pagination buttons
            this.btnPrevPage = Button.builder(Component.literal("<"), b -> {
                // Clamped at the first page; render also disables this button there.
                if (ownerPage > 0) ownerPage--;
            }).bounds(x + warehouseWidth + 130, y + imageHeight - 56, 14, 14).build();
            
            this.btnNextPage = Button.builder(Component.literal(">"), b -> {
                // Ceiling of listings over four: a limit of 10 gives 9/4 + 1 = 3 pages. A limit of
                // 0 gives -1/4 = 0 in Java integer division, so still 1 page.
                int maxPages = (menu.maxMarketplaceListingsPerShop - 1) / 4 + 1;
                // Clamped at the last page, matching the active flag render sets on this button.
                if (ownerPage < maxPages - 1) ownerPage++;
            }).bounds(x + warehouseWidth + 210, y + imageHeight - 56, 14, 14).build();
            // The page arrows share the auto-refill row. The page text is centred between them at
            // shopPanelX+172.
            this.addRenderableWidget(btnPrevPage);
            this.addRenderableWidget(btnNextPage);
        }
    }

    /**
     * Sends the flipped value to the server and writes it into the local block entity too, so the
     * label updates at once and a second click before the server answers flips back rather than
     * sending the same value twice. Does nothing without a block entity.
     */
    private void toggleAutoRefill() {
        if (menu.shopBlockEntity != null) {
            boolean next = !menu.shopBlockEntity.isAutoRefill();
            MarketplacePacketsClient.sendToggleAutoRefill(menu.shopPos, next);
            menu.shopBlockEntity.setAutoRefill(next); // Immediate local sync
            String nextStatus = next ? Component.translatable("telverel.gui.on").getString() : Component.translatable("telverel.gui.off").getString();
            this.btnAutoRefillToggle.setMessage(Component.translatable("telverel.gui.auto_refill", nextStatus));
        }
    }

    /**
     * Works like toggleAutoRefill for the selling mode; the customer layout and purchase flow
     * branch on the same isBrowseMode flag.
     */
    private void toggleBrowseMode() {
        if (menu.shopBlockEntity != null) {
            boolean next = !menu.shopBlockEntity.isBrowseMode();
            MarketplacePacketsClient.sendToggleBrowseMode(menu.shopPos, next);
            menu.shopBlockEntity.setBrowseMode(next); // Immediate local sync
            String nextStr = next ? Component.translatable("telverel.gui.browse_mode").getString() : Component.translatable("telverel.gui.bundle_mode").getString();
            this.btnBrowseModeToggle.setMessage(Component.translatable("telverel.gui.selling_mode", nextStr));
        }
    }

    /**
     * Opens the price dialog for an empty listing index. A warehouse or inventory slot with an
     * item must already be selected by right-click; otherwise the player gets a chat message and
     * no overlay opens.
     */
    private void openListingSetup(int shopSlot) {
        if (selectedWarehouseSlot == null || selectedWarehouseSlot.getItem().isEmpty()) {
            Minecraft.getInstance().player.sendSystemMessage(Component.translatable("telverel.message.select_item_first"));
            return;
        }
        // The shop index is stored only after the check passes, so a failed attempt leaves
        // selectedShopSlot untouched.
        this.selectedShopSlot = shopSlot;
        this.activeOverlay = 1;
        this.priceInput.setValue("");
        this.priceInput.setVisible(true);
        // getCurrencyTypes never returns an empty list, so get(0) is always valid.
        List<String> list = getCurrencyTypes();
        this.selectedCurrency = list.get(0);
        this.currencyDropdownOpen = false;
    }

    /**
     * Moves from the price dialog to the confirmation dialog only when the field holds a positive
     * number; on any other input the price dialog simply stays open.
     */
    private void openConfirmListing() {
        long price;
        try {
            // An empty field throws here, since charTyped admits only digits.
            price = Long.parseLong(priceInput.getValue());
        } catch (NumberFormatException e) {
            return;
        }
        // Rejects zero, including inputs such as "000".
        if (price <= 0) return;

        // The field is hidden but its value is kept: overlay 2 and confirmListing both parse it
        // again.
        this.priceInput.setVisible(false);
        this.activeOverlay = 2;
    }

    /**
     * Opens the purchase dialog only if the given listing index is currently active; otherwise the
     * click does nothing. Bundle mode passes 0 for the whole bundle.
     */
    private void openConfirmPurchase(int shopSlot) {
        if (menu.shopBlockEntity == null || !menu.shopBlockEntity.isSlotActive(shopSlot)) return;
        this.selectedShopSlot = shopSlot;
        this.activeOverlay = 3;
    }

    /**
     * Sends the listing request for the selected item and closes the dialog. Needs both a target
     * listing index and a selected source slot.
     */
    private void confirmListing() {
        if (selectedShopSlot == -1 || selectedWarehouseSlot == null) return;
        // Cannot fail here: overlay 2 is reached only through openConfirmListing's check, and
        // while it is open neither keyPressed nor charTyped forwards input to the field.
        long price = Long.parseLong(priceInput.getValue());
        // Menu slot indices put warehouse slots first, then player inventory slots, so any index
        // at or above totalWarehouseSlots is an inventory slot.
        boolean isFromInventory = selectedWarehouseSlot.index >= menu.totalWarehouseSlots;
        // The slot's container index is sent, not its menu index, together with the active
        // warehouse tab so the server can find the stack.
        MarketplacePacketsClient.sendSetShopListing(menu.shopPos, selectedShopSlot, menu.activeTab, selectedWarehouseSlot.getContainerSlot(), price, selectedCurrency, isFromInventory);
        cancelOverlay();
        // Cleared after cancelOverlay so the next listing needs a new right-click selection.
        selectedWarehouseSlot = null;
    }

    /**
     * Sends only the listing index; price, stock and payment are left to the server, and the
     * screen just closes the dialog.
     */
    private void confirmPurchase() {
        if (selectedShopSlot == -1) return;
        MarketplacePacketsClient.sendCustomerBuy(menu.shopPos, selectedShopSlot);
        cancelOverlay();
    }

    /**
     * Returns to the no-overlay state. selectedWarehouseSlot is deliberately left as is so the
     * owner can reopen setup with the same item.
     */
    private void cancelOverlay() {
        this.activeOverlay = 0;
        this.selectedShopSlot = -1;
        this.priceInput.setVisible(false);
        this.currencyDropdownOpen = false;
    }

    /**
     * Currency codes offered in the dropdown: groups in the client balance cache first, then
     * configured currency groups if the cache is empty, then the single code "c". Order follows
     * each map's key iteration order.
     */
    private List<String> getCurrencyTypes() {
        List<String> list = new ArrayList<>(ClientCurrencyCache.getBalances().keySet());
        if (list.isEmpty()) {
            list.addAll(ModConfig.get().currencyGroups.keySet());
        }
        if (list.isEmpty()) {
            list.add("c");
        }
        return list;
    }

    /**
     * No local change is made; the card turns empty only once the block entity state reports the
     * slot inactive.
     */
    private void removeListing(int shopSlot) {
        MarketplacePacketsClient.sendRemoveShopListing(menu.shopPos, shopSlot);
    }

    @Override
    public void render(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // With an overlay open, the menu's slots are lifted out for the base pass, so everything
        // drawn before the restore, including the background pass, sees an empty slot list: no
        // slot frames, lock marks or stacks are drawn and no slot counts as hovered.
        if (activeOverlay != 0) {
            tempSlots.addAll(menu.slots);
            menu.slots.clear();
        }

        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // The slots must go back before anything else reads menu.slots; the menu itself would
        // otherwise be left without slots.
        if (activeOverlay != 0) {
            menu.slots.addAll(tempSlots);
            tempSlots.clear();
        }

        // Marks the owner's right-clicked source slot with a translucent cyan square, drawn after
        // the base pass so it sits over the item.
        if (menu.isOwner && selectedWarehouseSlot != null) {
            int sx = leftPos + selectedWarehouseSlot.x;
            int sy = topPos + selectedWarehouseSlot.y;
            guiGraphics.fill(sx, sy, sx + 16, sy + 16, 0x4000FFFF);
        }

        // Runs before the overlays are drawn; renderTooltip returns at once while an overlay is
        // open.
        this.renderTooltip(guiGraphics, mouseX, mouseY);

        // Sync visibility and active states with current GUI overlay state
        if (menu.isOwner && btnAutoRefillToggle != null) {
            // Widget buttons draw at normal depth, so they are hidden while an overlay covers the
            // screen instead of showing through it.
            btnAutoRefillToggle.visible = (activeOverlay == 0);
        }
        if (menu.isOwner && btnBrowseModeToggle != null) {
            btnBrowseModeToggle.visible = (activeOverlay == 0);
        }
        if (menu.isOwner && btnPrevPage != null && btnNextPage != null) {
            int maxPages = (menu.maxMarketplaceListingsPerShop - 1) / 4 + 1;
            // Arrows show only with more than one page; active marks whether another page exists
            // in that direction.
            btnPrevPage.visible = (activeOverlay == 0) && (maxPages > 1);
            btnPrevPage.active = (ownerPage > 0);
            btnNextPage.visible = (activeOverlay == 0) && (maxPages > 1);
            btnNextPage.active = (ownerPage < maxPages - 1);
        }

        // Drawn last and raised in depth so the dialog covers everything, including item icons.
        if (activeOverlay != 0) {
            renderOverlays(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    protected void renderBg(@NotNull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        if (menu.isOwner) {
            drawMinecraftPanel(guiGraphics, x, y, warehouseWidth, this.imageHeight);
            
            for (Slot slot : menu.slots) {
                // Frames only the warehouse slots and the 36 player inventory slots that follow
                // them; any slots beyond that range get no frame here.
                if (slot.index < menu.totalWarehouseSlots + 36) {
                    drawMinecraftSlot(guiGraphics, x + slot.x - 1, y + slot.y - 1);
                }
            }

            drawMinecraftPanel(guiGraphics, x + warehouseWidth, y, 240, this.imageHeight);

            // Drawn after both panels; the strip sits above the panel's top edge, at topPos - 14.
            renderLeftWarehouseTabs(guiGraphics);
            
            // Render lock overlay on warehouse slots if they are locked
            for (Slot slot : menu.slots) {
                // Lock marks apply to warehouse slots only. clientLockedSlots is keyed by
                // "activeTab:slotIndex", e.g. "2:15" for slot 15 on tab 2, and the same key form
                // is used in renderTooltip and mouseClicked.
                if (slot.index < menu.totalWarehouseSlots) {
                    String key = menu.activeTab + ":" + slot.index;
                    if (menu.clientLockedSlots.containsKey(key)) {
                        int sx = x + slot.x;
                        int sy = y + slot.y;
                        // Semi-transparent dark fill to show the slot is locked
                        guiGraphics.fill(sx, sy, sx + 16, sy + 16, 0x90000000);
                        // Lock symbol
                        guiGraphics.drawString(font, "🔒", sx + 4, sy + 4, 0xFFFFFFFF, true);
                    }
                }
            }

            renderOwnerShopListings(guiGraphics, mouseX, mouseY);
            // The balance side panel hangs off the left edge of the warehouse panel and is
            // owner-only.
            renderSideCurrencyTab(guiGraphics, mouseX, mouseY);
        } else {
            drawMinecraftPanel(guiGraphics, x, y, this.imageWidth, this.imageHeight);
            
            for (Slot slot : menu.slots) {
                // Customers get a frame for every menu slot, with no range check.
                drawMinecraftSlot(guiGraphics, x + slot.x - 1, y + slot.y - 1);
            }

            renderCustomerShopListings(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Draws the scrollable strip of warehouse tabs: a left arrow, up to maxVisibleTabs tabs
     * starting at tabScrollOffset, and a right arrow at the panel's right edge. Arrows are drawn
     * enabled only when scrolling that way is possible; mouseClicked uses the same positions.
     */
    private void renderLeftWarehouseTabs(GuiGraphics guiGraphics) {
        int tabStartX = leftPos + 20;
        int tabY = topPos - 14;

        boolean canScrollLeft = tabScrollOffset > 0;
        drawMinecraftButton(guiGraphics, leftPos + 6, tabY, 12, 12, canScrollLeft);
        guiGraphics.drawCenteredString(font, "<", leftPos + 12, tabY + 2, canScrollLeft ? 0xFFFFFF : 0x7A7A7A);

        // With 6 unlocked tabs, offset 1 and room for 4: min(5, 4) = 4 tabs, indices 1 to 4.
        int visibleCount = Math.min(menu.unlockedTabs - tabScrollOffset, maxVisibleTabs);
        for (int i = 0; i < visibleCount; i++) {
            int tIndex = tabScrollOffset + i;
            int tx = tabStartX + i * 36; 
            boolean isActive = (tIndex == menu.activeTab);
            drawMinecraftTab(guiGraphics, tx, tabY, 34, 14, isActive);
            
            // tabNames is indexed by absolute tab index; a null entry falls back to a numbered
            // default label that counts from 1.
            String name = menu.tabNames[tIndex];
            if (name == null) {
                name = Component.translatable("rpgwarehouse.gui.tab_default", tIndex + 1).getString();
            }
            // Names over five characters keep four plus "..", so "Storage" shows as "Stor..".
            if (name.length() > 5) name = name.substring(0, 4) + "..";
            // The active tab's text sits two pixels higher, matching its taller, raised shape from
            // drawMinecraftTab.
            guiGraphics.drawCenteredString(font, name, tx + 17, tabY + (isActive ? 3 : 5), isActive ? WarehouseTheme.activeTheme.textActiveColor : WarehouseTheme.activeTheme.textInactiveColor);
        }

        int rightArrowX = leftPos + warehouseWidth - 18;
        // With offset 1, 4 visible and 6 unlocked: 1 + 4 < 6, so the right arrow is enabled.
        boolean canScrollRight = tabScrollOffset + maxVisibleTabs < menu.unlockedTabs;
        drawMinecraftButton(guiGraphics, rightArrowX, tabY, 12, 12, canScrollRight);
        guiGraphics.drawCenteredString(font, ">", rightArrowX + 6, tabY + 2, canScrollRight ? 0xFFFFFF : 0x7A7A7A);
    }

    /**
     * Draws the four listing cards of the current owner page, each either an active listing with
     * an unlist button or an empty slot with a list button. The buttons are only drawn here;
     * mouseClicked tests the same rectangles.
     */
    private void renderOwnerShopListings(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int shopPanelX = leftPos + warehouseWidth;
        int startY = topPos + 26;
        
        MarketplaceShopBlockEntity be = menu.shopBlockEntity;
        if (be == null) return;

        // Offsets of the four 110 by 52 cards in a 2x2 grid, relative to the shop panel and
        // startY.
        int[][] coords = {{8, 0}, {122, 0}, {8, 60}, {122, 60}};

        for (int i = 0; i < 4; i++) {
            // Page 2 covers listing indices 8 to 11.
            int slotIdx = ownerPage * 4 + i;
            // The last page may be partial: a limit of 10 shows only indices 8 and 9 on page 2.
            if (slotIdx >= menu.maxMarketplaceListingsPerShop) break;

            int rx = shopPanelX + coords[i][0];
            int ry = startY + coords[i][1];

            guiGraphics.fill(rx, ry, rx + 110, ry + 52, 0x90000000);
            drawOutline(guiGraphics, rx, ry, 110, 52, 0xFF606060);

            if (be.isSlotActive(slotIdx)) {
                ItemStack stack = be.getSlotCachedStack(slotIdx);
                long price = be.getSlotPrice(slotIdx);
                String currency = be.getSlotCurrency(slotIdx);
                
                // Draws the cached stack, so the card shows what the block entity last reported,
                // not a live container slot.
                guiGraphics.renderFakeItem(stack, rx + 6, ry + 6);
                guiGraphics.renderItemDecorations(font, stack, rx + 6, ry + 6);
                
                String name = stack.getHoverName().getString();
                // Names over ten characters keep eight plus "..".
                if (name.length() > 10) name = name.substring(0, 8) + "..";
                guiGraphics.drawString(font, name, rx + 26, ry + 6, 0xFFFFFF, false);
                guiGraphics.drawString(font, price + " " + currency, rx + 26, ry + 16, 0xFFFFA500, false);
                guiGraphics.drawString(font, Component.translatable("telverel.gui.qty", stack.getCount()).getString(), rx + 6, ry + 28, 0xBBBBBB, false);
                
                // The unlist area, offset 65,32 and 40 by 14, matches the removeListing hit test
                // in mouseClicked.
                drawMinecraftButton(guiGraphics, rx + 65, ry + 32, 40, 14, true);
                guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.unlist"), rx + 85, ry + 35, 0xFFFF5555);
            } else {
                guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.empty_slot"), rx + 55, ry + 16, WarehouseTheme.activeTheme.textInactiveColor);
                // The list area, offset 20,32 and 70 by 14, matches the openListingSetup hit test
                // in mouseClicked.
                drawMinecraftButton(guiGraphics, rx + 20, ry + 32, 70, 14, true);
                guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.list_item"), rx + 55, ry + 35, 0xFFFFFF);
            }
        }
        
        // Page indicator text
        int maxPages = (menu.maxMarketplaceListingsPerShop - 1) / 4 + 1;
        // Hidden on a single page, together with the arrow buttons.
        if (maxPages > 1) {
            String pageText = String.format("%d/%d", ownerPage + 1, maxPages);
            guiGraphics.drawCenteredString(font, pageText, shopPanelX + 172, topPos + imageHeight - 53, 0xFFFFFF);
        }
    }

    /**
     * Draws the customer's 2x2 card window for the current mode plus a scrollbar when there are
     * more than two rows. Bundle mode lists every active listing with one shared price and a buy
     * button; browse mode lists non-empty active listings filtered by the search text, each with
     * its own price.
     */
    private void renderCustomerShopListings(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos + 22;

        MarketplaceShopBlockEntity be = menu.shopBlockEntity;
        if (be == null) return;

        // Bundle mode never shows the search field, so it is hidden here each frame.
        if (!be.isBrowseMode()) {
            // Bundle purchase mode rendering
            if (browseSearchField != null) browseSearchField.setVisible(false);

            // Scans listing indices 0 to 63 in order, regardless of the configured per-shop limit.
            List<Integer> activeSlots = new ArrayList<>();
            for (int i = 0; i < 64; i++) {
                if (be.isSlotActive(i)) {
                    activeSlots.add(i);
                }
            }

            int columns = 2;
            int visibleRows = 2;
            int totalVisible = visibleRows * columns;
            int totalItems = activeSlots.size();
            // Number of two-card rows beyond the two visible: 7 items make 4 rows, so maxScroll is
            // 2. Four or fewer items give 0.
            int maxScroll = Math.max(0, ((totalItems + columns - 1) / columns) - visibleRows);

            // The list can shrink between frames when listings are sold or removed, so a stale
            // offset is pulled back here.
            if (bundleScrollIndex > maxScroll) {
                bundleScrollIndex = maxScroll;
            }

            if (totalItems == 0) {
                guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.empty").getString(), x + 120, y + 45, WarehouseTheme.activeTheme.textInactiveColor);
            } else {
                for (int k = 0; k < totalVisible; k++) {
                    // Offset 1 shows items 2 to 5 of the list.
                    int itemIdx = bundleScrollIndex * columns + k;
                    if (itemIdx >= totalItems) break;

                    int slotIdx = activeSlots.get(itemIdx);
                    ItemStack stack = be.getSlotCachedStack(slotIdx);
                    
                    int row = k / 2;
                    int col = k % 2;
                    // Cards are 100 pixels wide at x+10 and x+114, with rows 38 pixels apart.
                    int cardX = (col == 0) ? x + 10 : x + 114;
                    int cardY = y + row * 38;

                    guiGraphics.fill(cardX, cardY, cardX + 100, cardY + 36, 0x90000000);
                    drawOutline(guiGraphics, cardX, cardY, 100, 36, 0xFF606060);
                    
                    guiGraphics.renderFakeItem(stack, cardX + 4, cardY + 10);
                    guiGraphics.renderItemDecorations(font, stack, cardX + 4, cardY + 10);
                    
                    String name = stack.getHoverName().getString();
                    // Cuts the name to what fits in 68 pixels and adds a single dot when anything
                    // was cut.
                    String truncName = font.plainSubstrByWidth(name, 68);
                    if (truncName.length() < name.length()) truncName += ".";
                    guiGraphics.drawString(font, truncName, cardX + 24, cardY + 4, 0xFFFFFF, false);
                    guiGraphics.drawString(font, Component.translatable("telverel.gui.stock", stack.getCount()).getString(), cardX + 24, cardY + 14, 0xBBBBBB, false);

                    // The hover tint is skipped while an overlay is open, although the overlay's
                    // backdrop covers it anyway.
                    boolean hovering = mouseX >= cardX && mouseX <= cardX + 100 && mouseY >= cardY && mouseY <= cardY + 36;
                    if (hovering && activeOverlay == 0) {
                        guiGraphics.fill(cardX, cardY, cardX + 100, cardY + 36, 0x20FFFFFF);
                    }
                }

                // scrollbar
                if (maxScroll > 0) {
                    int scrollbarX = x + 220;
                    int scrollbarY = y;
                    int scrollbarHeight = 74; // span over both rows
                    guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0x40000000);
                    // Thumb height scales with the visible share of rows: 7 items give 74*2 / 4 =
                    // 37. maxScroll > 0 means at least five items, so the divisor is at least 3.
                    int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / ((totalItems + 1) / 2));
                    // Slides the thumb in proportion to the offset: with 7 items at offset 1, (74
                    // - 37) * 1 / 2 = 18 pixels down.
                    int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * bundleScrollIndex / maxScroll;
                    guiGraphics.fill(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
                }
            }

            // Bundle mode takes its one price and currency from listing 0.
            long price = be.getSlotPrice(0);
            String currency = be.getSlotCurrency(0);
            guiGraphics.drawString(font, Component.translatable("telverel.gui.bundle_price", price, currency), x + 15, y + 102, WarehouseTheme.activeTheme.textColor, true);

            // The buy button is drawn enabled when any listing is active; mouseClicked checks the
            // same condition.
            boolean anyActive = false;
            for (int i = 0; i < 64; i++) {
                if (be.isSlotActive(i)) { anyActive = true; break; }
            }

            drawMinecraftButton(guiGraphics, x + 125, y + 98, 105, 14, anyActive);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.buy_bundle"), x + 177, y + 101, anyActive ? 0xFFFFA500 : 0x7A7A7A);
        } else {
            // Browse mode rendering
            int activeCount = 0;
            // The search threshold uses the unfiltered active count, so typing a filter never
            // hides the field itself.
            for (int i = 0; i < 64; i++) {
                if (be.isSlotActive(i)) activeCount++;
            }
            boolean showSearch = activeCount > 8;
            if (browseSearchField != null) {
                // Visibility is recomputed each frame, so the field also hides while an overlay is
                // open.
                browseSearchField.setVisible(showSearch && activeOverlay == 0);
            }

            List<Integer> activeSlots = new ArrayList<>();
            // Case-insensitive substring match on the hover name; an empty field keeps every
            // listing.
            String searchText = browseSearchField != null ? browseSearchField.getValue().toLowerCase() : "";
            for (int i = 0; i < 64; i++) {
                if (be.isSlotActive(i)) {
                    ItemStack stack = be.getSlotCachedStack(i);
                    // Unlike bundle mode, browse mode skips active listings whose cached stack is
                    // empty.
                    if (!stack.isEmpty()) {
                        if (searchText.isEmpty() || stack.getHoverName().getString().toLowerCase().contains(searchText)) {
                            activeSlots.add(i);
                        }
                    }
                }
            }

            // Cards move down 12 pixels to leave room for the search field when it is shown.
            int startY = y + (showSearch ? 12 : 0);
            int columns = 2;
            int visibleRows = 2;
            int totalVisible = visibleRows * columns;
            int totalItems = activeSlots.size();
            int maxScroll = Math.max(0, ((totalItems + columns - 1) / columns) - visibleRows);

            // Clamped because a new filter or a sale can leave fewer rows than the current offset.
            if (browseScrollIndex > maxScroll) {
                browseScrollIndex = maxScroll;
            }

            if (totalItems == 0) {
                guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.empty").getString(), x + 120, y + 45, WarehouseTheme.activeTheme.textInactiveColor);
            } else {
                for (int k = 0; k < totalVisible; k++) {
                    int itemIdx = browseScrollIndex * columns + k;
                    if (itemIdx >= totalItems) break;

                    int slotIdx = activeSlots.get(itemIdx);
                    ItemStack stack = be.getSlotCachedStack(slotIdx);
                    long price = be.getSlotPrice(slotIdx);
                    String currency = be.getSlotCurrency(slotIdx);

                    int row = k / 2;
                    int col = k % 2;
                    int cardX = (col == 0) ? x + 10 : x + 114;
                    int cardY = startY + row * 38;

                    guiGraphics.fill(cardX, cardY, cardX + 100, cardY + 36, 0x90000000);
                    drawOutline(guiGraphics, cardX, cardY, 100, 36, 0xFF606060);
                    
                    guiGraphics.renderFakeItem(stack, cardX + 4, cardY + 10);
                    guiGraphics.renderItemDecorations(font, stack, cardX + 4, cardY + 10);
                    
                    String name = stack.getHoverName().getString();
                    String truncName = font.plainSubstrByWidth(name, 68);
                    if (truncName.length() < name.length()) truncName += ".";
                    guiGraphics.drawString(font, truncName, cardX + 24, cardY + 4, 0xFFFFFF, false);
                    guiGraphics.drawString(font, Component.translatable("telverel.gui.stock", stack.getCount()).getString(), cardX + 24, cardY + 14, 0xBBBBBB, false);
                    // Browse cards show a third line with the listing's own price, which bundle
                    // cards leave out.
                    guiGraphics.drawString(font, price + " " + currency, cardX + 24, cardY + 24, 0xFFFFA500, false);

                    boolean hovering = mouseX >= cardX && mouseX <= cardX + 100 && mouseY >= cardY && mouseY <= cardY + 36;
                    if (hovering && activeOverlay == 0) {
                        guiGraphics.fill(cardX, cardY, cardX + 100, cardY + 36, 0x20FFFFFF);
                    }
                }

                if (maxScroll > 0) {
                    int scrollbarX = x + 220;
                    int scrollbarY = startY;
                    int scrollbarHeight = 74;
                    guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0x40000000);
                    int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / ((totalItems + 1) / 2));
                    int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * browseScrollIndex / maxScroll;
                    guiGraphics.fill(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
                }
            }
        }
    }

    /**
     * Draws the active dialog in a 200 by 100 panel centred on the GUI frame. Overlay 1 holds the
     * price field, currency button and optional dropdown; overlay 2 repeats the chosen item and
     * price for confirmation; overlay 3 shows a single item or the bundle before buying. Button
     * rectangles here match those tested in mouseClicked.
     */
    private void renderOverlays(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.pose().pushPose();
        // The 300 depth offset keeps the dialog in front of item icons rendered by the base
        // screen.
        guiGraphics.pose().translate(0, 0, 300);
        
        int x = leftPos + (this.imageWidth / 2) - 100;
        int y = topPos + (this.imageHeight / 2) - 50;

        // Dims the whole window, not only the GUI frame.
        guiGraphics.fill(0, 0, this.width, this.height, 0xD0000000);

        if (activeOverlay == 1) {
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.set_shop_price_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);
            
            // Cannot be null here: overlay 1 opens only when openListingSetup finds a selected
            // slot holding an item.
            ItemStack stack = selectedWarehouseSlot.getItem();
            guiGraphics.renderFakeItem(stack, x + 15, y + 25);
            guiGraphics.renderItemDecorations(font, stack, x + 15, y + 25);
            guiGraphics.drawString(font, stack.getHoverName().getString(), x + 38, y + 29, WarehouseTheme.activeTheme.textColor, false);
            
            guiGraphics.drawString(font, Component.translatable("telverel.gui.price_each"), x + 15, y + 52, WarehouseTheme.activeTheme.textColor, false);
            // The field is moved and resized every frame because its on-screen spot depends on the
            // dialog position, which follows leftPos.
            priceInput.setX(x + 80);
            priceInput.setY(y + 50);
            priceInput.setWidth(50);
            priceInput.render(guiGraphics, mouseX, mouseY, partialTick);

            drawMinecraftButton(guiGraphics, x + 135, y + 50, 50, 12, true);
            // The currency button is custom-drawn; clicking its rectangle (x+135..x+185,
            // y+50..y+62) opens the dropdown.
            guiGraphics.drawCenteredString(font, selectedCurrency, x + 160, y + 52, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.next"), x + 55, y + 81, 0xFFFFFF);
            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.cancel"), x + 145, y + 81, 0xFFFFFF);

            if (currencyDropdownOpen) {
                int dropdownX = x + 135;
                int dropdownY = y + 62;
                List<String> currencies = getCurrencyTypes();
                int itemHeight = 12;
                // One 12 pixel row per currency plus 2 pixels of padding top and bottom; three
                // currencies give 40 pixels.
                int height = currencies.size() * itemHeight + 4;
                int width = 60;
                
                drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, width, height);
                for (int i = 0; i < currencies.size(); i++) {
                    String curr = currencies.get(i);
                    int itemY = dropdownY + 2 + i * itemHeight;
                    boolean hovered = mouseX >= dropdownX && mouseX <= dropdownX + width &&
                                      mouseY >= itemY && mouseY <= itemY + itemHeight;
                    
                    // Hover uses the same inclusive bounds as the selection test in mouseClicked.
                    guiGraphics.fill(dropdownX + 2, itemY, dropdownX + width - 2, itemY + itemHeight, hovered ? 0xFF5555FF : 0xFFC6C6C6);
                    guiGraphics.drawString(font, curr, dropdownX + 6, itemY + 2, hovered ? 0xFFFFFF : 0x303030, false);
                }
            }
        } else if (activeOverlay == 2) {
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.confirm_listing_title").getString(), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);
            
            ItemStack stack = selectedWarehouseSlot.getItem();
            // Safe because openConfirmListing already parsed this value and the field cannot
            // change while overlay 2 is open.
            long price = Long.parseLong(priceInput.getValue());
            
            List<Component> text = new ArrayList<>();
            text.add(Component.translatable("telverel.gui.confirm_listing_question", stack.getHoverName(), stack.getCount()));
            text.add(Component.translatable("telverel.gui.confirm_listing_price", price, selectedCurrency));
            // The third line comes from a translation key with no arguments.
            text.add(Component.translatable("telverel.gui.confirm_listing_pull"));
            
            for (int i = 0; i < text.size(); i++) {
                guiGraphics.drawCenteredString(font, text.get(i), x + 100, y + 28 + i * 12, WarehouseTheme.activeTheme.textColor);
            }
            
            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.confirm"), x + 55, y + 81, 0xFF55FF55);
            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.cancel"), x + 145, y + 81, 0xFFFF5555);
        } else if (activeOverlay == 3) {
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.confirm_purchase_title").getString(), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);
            
            MarketplaceShopBlockEntity be = menu.shopBlockEntity;
            if (be != null) {
                if (be.isBrowseMode()) {
                    // Draws nothing if the listing became inactive after the dialog opened; the
                    // buttons still show.
                    if (selectedShopSlot != -1 && be.isSlotActive(selectedShopSlot)) {
                        ItemStack stack = be.getSlotCachedStack(selectedShopSlot);
                        long price = be.getSlotPrice(selectedShopSlot);
                        String currency = be.getSlotCurrency(selectedShopSlot);
                        
                        List<Component> text = new ArrayList<>();
                        text.add(Component.translatable("telverel.gui.confirm_purchase_item", stack.getHoverName(), stack.getCount()));
                        text.add(Component.translatable("telverel.gui.confirm_purchase_price_item", price, currency));
                        
                        for (int i = 0; i < text.size(); i++) {
                            guiGraphics.drawCenteredString(font, text.get(i), x + 100, y + 36 + i * 12, WarehouseTheme.activeTheme.textColor);
                        }
                    }
                } else {
                    // The bundle summary reads price and currency from listing 0 and counts every
                    // active listing among indices 0 to 63.
                    long price = be.getSlotPrice(0);
                    String currency = be.getSlotCurrency(0);
                    int activeCount = 0;
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) activeCount++;
                    }
                    
                    List<Component> text = new ArrayList<>();
                    text.add(Component.translatable("telverel.gui.confirm_purchase_bundle"));
                    text.add(Component.translatable("telverel.gui.confirm_purchase_price", price, currency));
                    // An empty line used as a spacer between the price and the count.
                    text.add(Component.literal(""));
                    text.add(Component.translatable("telverel.gui.confirm_purchase_contains", activeCount));
                    
                    for (int i = 0; i < text.size(); i++) {
                        guiGraphics.drawCenteredString(font, text.get(i), x + 100, y + 28 + i * 12, WarehouseTheme.activeTheme.textColor);
                    }
                }
            }
            
            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.buy_now"), x + 55, y + 81, 0xFF55FF55);
            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.drawCenteredString(font, Component.translatable("telverel.gui.cancel"), x + 145, y + 81, 0xFFFF5555);
        }
        
        guiGraphics.pose().popPose();
    }

    @Override
    protected void renderTooltip(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // No tooltips at all while a dialog is open.
        if (activeOverlay != 0) return;

        if (menu.isOwner) {
            int x = leftPos;
            int y = topPos;
            // Walks the balances in the same map order as renderSideCurrencyTab, so row idx here
            // is the row drawn there.
            Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
            if (!balances.isEmpty()) {
                int tabWidth = 75;
                int rowHeight = 26;
                int tabX = x - tabWidth;
                int tabY = y + 16;
                
                int idx = 0;
                for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
                    String groupName = entry.getKey();
                    ClientCurrencyCache.Entry bal = entry.getValue();
                    
                    int iy = tabY + 4 + idx * rowHeight;
                    // The hover area is the full panel width up to leftPos, one 26 pixel row per
                    // currency group.
                    if (mouseX >= tabX && mouseX <= x && mouseY >= iy && mouseY <= iy + rowHeight) {
                        List<Component> tooltip = new ArrayList<>();
                        tooltip.add(Component.translatable("rpgwarehouse.gui.currency_group", groupName.toUpperCase()));
                        tooltip.add(Component.translatable("rpgwarehouse.gui.warehouse", formatFullBalance(bal.warehouse)));
                        tooltip.add(Component.translatable("rpgwarehouse.gui.inventory", formatFullBalance(bal.inventory)));
                        tooltip.add(Component.translatable("rpgwarehouse.gui.total", formatFullBalance(bal.total())));
                        guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                        return;
                    }
                    idx++;
                }
            }
        }

        // hoveredSlot is set by the base screen's slot hover check and is null while an overlay
        // hides the slots.
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(stack));

            // Locked warehouse slots get an extra line carrying the stored lock reason from
            // clientLockedSlots.
            if (menu.isOwner && hoveredSlot.index < menu.totalWarehouseSlots) {
                String key = menu.activeTab + ":" + hoveredSlot.index;
                if (menu.clientLockedSlots.containsKey(key)) {
                    String reason = menu.clientLockedSlots.get(key);
                    tooltip.add(Component.translatable("rpgwarehouse.gui.listed", reason));
                }
            }

            // Every item tooltip here also gets the average-price line from
            // ClientAveragePriceCache.
            ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
            guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
            return;
        }

        // Reached only when no currency row or filled slot is under the cursor.
        MarketplaceShopBlockEntity be = menu.shopBlockEntity;
        if (be != null) {
            if (menu.isOwner) {
                int shopPanelX = leftPos + warehouseWidth;
                int startY = topPos + 26;
                int[][] coords = {{8, 0}, {122, 0}, {8, 60}, {122, 60}};
                for (int i = 0; i < 4; i++) {
                    int slotIdx = ownerPage * 4 + i;
                    if (slotIdx >= menu.maxMarketplaceListingsPerShop) break;
                    int rx = shopPanelX + coords[i][0];
                    int ry = startY + coords[i][1];
                    
                    // Only active cards get a tooltip; empty owner cards show none.
                    if (be.isSlotActive(slotIdx) && mouseX >= rx && mouseX <= rx + 110 && mouseY >= ry && mouseY <= ry + 52) {
                        ItemStack stack = be.getSlotCachedStack(slotIdx);
                        List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(stack));
                        tooltip.add(Component.translatable("telverel.gui.shop_price", be.getSlotPrice(slotIdx), be.getSlotCurrency(slotIdx)));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            } else if (be.isBrowseMode()) {
                // Repeats the browse layout from renderCustomerShopListings: same threshold,
                // filter, startY shift and card positions.
                int x = leftPos;
                int y = topPos + 22;
                int activeCount = 0;
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) activeCount++;
                }
                boolean showSearch = activeCount > 8;

                List<Integer> activeSlots = new ArrayList<>();
                String searchText = browseSearchField != null ? browseSearchField.getValue().toLowerCase() : "";
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) {
                        ItemStack stack = be.getSlotCachedStack(i);
                        if (!stack.isEmpty()) {
                            if (searchText.isEmpty() || stack.getHoverName().getString().toLowerCase().contains(searchText)) {
                                activeSlots.add(i);
                            }
                        }
                    }
                }

                int startY = y + (showSearch ? 12 : 0);
                int columns = 2;
                int visibleRows = 2;
                int totalVisible = visibleRows * columns;
                int totalItems = activeSlots.size();

                // Uses browseScrollIndex as render last left it, so the cards tested are the ones
                // on screen.
                for (int k = 0; k < totalVisible; k++) {
                    int itemIdx = browseScrollIndex * columns + k;
                    if (itemIdx >= totalItems) break;

                    int slotIdx = activeSlots.get(itemIdx);
                    int row = k / 2;
                    int col = k % 2;
                    int cardX = (col == 0) ? x + 10 : x + 114;
                    int cardY = startY + row * 38;

                    if (mouseX >= cardX && mouseX <= cardX + 100 && mouseY >= cardY && mouseY <= cardY + 36) {
                        ItemStack stack = be.getSlotCachedStack(slotIdx);
                        List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(stack));
                        tooltip.add(Component.translatable("telverel.gui.shop_price", be.getSlotPrice(slotIdx), be.getSlotCurrency(slotIdx)));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            } else {
                // Bundle mode tooltip
                int x = leftPos;
                // Same layout as bundle rendering, with no search offset.
                int y = topPos + 22;
                
                List<Integer> activeSlots = new ArrayList<>();
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) {
                        activeSlots.add(i);
                    }
                }

                int columns = 2;
                int visibleRows = 2;
                int totalVisible = visibleRows * columns;
                int totalItems = activeSlots.size();

                for (int k = 0; k < totalVisible; k++) {
                    int itemIdx = bundleScrollIndex * columns + k;
                    if (itemIdx >= totalItems) break;

                    int slotIdx = activeSlots.get(itemIdx);
                    int row = k / 2;
                    int col = k % 2;
                    int cardX = (col == 0) ? x + 10 : x + 114;
                    int cardY = y + row * 38;

                    if (mouseX >= cardX && mouseX <= cardX + 100 && mouseY >= cardY && mouseY <= cardY + 36) {
                        ItemStack stack = be.getSlotCachedStack(slotIdx);
                        List<Component> tooltip = new ArrayList<>(getTooltipFromContainerItem(stack));
                        // Bundle cards show the shared price from listing 0 instead of the card's
                        // own listing price.
                        tooltip.add(Component.translatable("telverel.gui.bundle_price", be.getSlotPrice(0), be.getSlotCurrency(0)));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        }

        // Falls back to the base tooltip, which draws the hovered slot's item tooltip when there
        // is one.
        super.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Dialog coordinates repeat the centring formula in renderOverlays.
        if (activeOverlay != 0) {
            int x = leftPos + (this.imageWidth / 2) - 100;
            int y = topPos + (this.imageHeight / 2) - 50;

            if (activeOverlay == 1) {
                // With the dropdown open, a click on a row picks that currency; any other click
                // just closes the list and is consumed.
                if (currencyDropdownOpen) {
                    int dropdownX = x + 135;
                    int dropdownY = y + 62;
                    
                    List<String> currencies = getCurrencyTypes();
                    int width = 60;
                    
                    if (mouseX >= dropdownX && mouseX <= dropdownX + width) {
                        for (int i = 0; i < currencies.size(); i++) {
                            int itemY = dropdownY + 2 + i * 12;
                            if (mouseY >= itemY && mouseY <= itemY + 12) {
                                selectedCurrency = currencies.get(i);
                                currencyDropdownOpen = false;
                                return true;
                            }
                        }
                    }
                    // Clicks outside the list, including on the buttons underneath, only close it.
                    currencyDropdownOpen = false;
                    return true;
                }

                // The field gets first chance at the click; focus is set explicitly because the
                // field is not driven by the screen's widget focus here.
                if (priceInput.mouseClicked(mouseX, mouseY, button)) {
                    priceInput.setFocused(true);
                    return true;
                } else {
                    priceInput.setFocused(false);
                    
                    // Opens the dropdown from the currency button's rectangle drawn in
                    // renderOverlays.
                    if (mouseX >= x + 135 && mouseX <= x + 185 && mouseY >= y + 50 && mouseY <= y + 62) {
                        currencyDropdownOpen = true;
                        return true;
                    }
                    
                    // The left button is "next" in overlay 1, "confirm" in overlay 2 and "buy now"
                    // in overlay 3; the right one always cancels.
                    if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) { openConfirmListing(); return true; }
                    if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) { cancelOverlay(); return true; }
                }
            } else if (activeOverlay == 2) {
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) { confirmListing(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) { cancelOverlay(); return true; }
            } else if (activeOverlay == 3) {
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) { confirmPurchase(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) { cancelOverlay(); return true; }
            }
            // Consumes every click while a dialog is open so nothing reaches the slots or buttons
            // underneath.
            return true;
        }

        if (menu.isOwner) {
            int tabY = topPos - 14;
            // The tab strip row spans 14 pixels starting at topPos - 14.
            if (mouseY >= tabY && mouseY <= tabY + 14) {
                // Each arrow click is consumed even at the limit, so it never falls through to a
                // tab.
                if (mouseX >= leftPos + 6 && mouseX <= leftPos + 18) { if (tabScrollOffset > 0) tabScrollOffset--; return true; }
                int rightArrowX = leftPos + warehouseWidth - 18;
                if (mouseX >= rightArrowX && mouseX <= rightArrowX + 12) { if (tabScrollOffset + maxVisibleTabs < menu.unlockedTabs) tabScrollOffset++; return true; }

                int tabStartX = leftPos + 20;
                int visibleCount = Math.min(menu.unlockedTabs - tabScrollOffset, maxVisibleTabs);
                for (int i = 0; i < visibleCount; i++) {
                    int tx = tabStartX + i * 36;
                    if (mouseX >= tx && mouseX <= tx + 34) {
                        int clickedTab = tabScrollOffset + i;
                        // Only asks the server to switch tabs; menu.activeTab is not changed here.
                        MarketplacePacketsClient.sendChangeMarketplaceTab(clickedTab);
                        return true;
                    }
                }
            }

            // Right-click (button 1) selects a source slot instead of passing the click on, so the
            // stack is not picked up.
            if (button == 1 && hoveredSlot != null) {
                if (hoveredSlot.index < menu.totalWarehouseSlots) {
                    String key = menu.activeTab + ":" + hoveredSlot.index;
                    // A locked warehouse slot cannot be selected, but the click is still consumed.
                    if (!menu.clientLockedSlots.containsKey(key)) {
                        selectedWarehouseSlot = hoveredSlot;
                    }
                    return true;
                } else if (hoveredSlot.index < menu.totalWarehouseSlots + 36) {
                    selectedWarehouseSlot = hoveredSlot;
                    return true;
                }
            }

            int shopPanelX = leftPos + warehouseWidth;
            int startY = topPos + 26;
            int[][] coords = {{8, 0}, {122, 0}, {8, 60}, {122, 60}};
            MarketplaceShopBlockEntity be = menu.shopBlockEntity;
            if (be != null) {
                for (int i = 0; i < 4; i++) {
                    int slotIdx = ownerPage * 4 + i;
                    if (slotIdx >= menu.maxMarketplaceListingsPerShop) break;
                    int rx = shopPanelX + coords[i][0];
                    int ry = startY + coords[i][1];
                    // A click inside a card only acts on that card's button rectangle; elsewhere
                    // it falls through.
                    if (mouseX >= rx && mouseX <= rx + 110 && mouseY >= ry && mouseY <= ry + 52) {
                        if (be.isSlotActive(slotIdx)) {
                            // Active cards only react to the unlist rectangle drawn at offset
                            // 65,32.
                            if (mouseX >= rx + 65 && mouseX <= rx + 105 && mouseY >= ry + 32 && mouseY <= ry + 46) { removeListing(slotIdx); return true; }
                        } else {
                            // Empty cards only react to the list rectangle drawn at offset 20,32.
                            if (mouseX >= rx + 20 && mouseX <= rx + 90 && mouseY >= ry + 32 && mouseY <= ry + 46) { openListingSetup(slotIdx); return true; }
                        }
                    }
                }
            }
        } else {
            int x = leftPos;
            int y = topPos + 22;
            MarketplaceShopBlockEntity be = menu.shopBlockEntity;
            if (be != null) {
                // Customer browse clicks rebuild the same filtered list as rendering so a card
                // maps to its real listing index.
                if (be.isBrowseMode()) {
                    int activeCount = 0;
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) activeCount++;
                    }
                    boolean showSearch = activeCount > 8;

                    // Clicking the visible search field focuses it; clicking anywhere else drops
                    // its focus and the click goes on.
                    if (showSearch && browseSearchField != null && browseSearchField.isVisible()) {
                        if (browseSearchField.mouseClicked(mouseX, mouseY, button)) {
                            browseSearchField.setFocused(true);
                            return true;
                        } else {
                            browseSearchField.setFocused(false);
                        }
                    }

                    List<Integer> activeSlots = new ArrayList<>();
                    String searchText = browseSearchField != null ? browseSearchField.getValue().toLowerCase() : "";
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) {
                            ItemStack stack = be.getSlotCachedStack(i);
                            if (!stack.isEmpty()) {
                                if (searchText.isEmpty() || stack.getHoverName().getString().toLowerCase().contains(searchText)) {
                                    activeSlots.add(i);
                                }
                            }
                        }
                    }

                    int startY = y + (showSearch ? 12 : 0);
                    int columns = 2;
                    int visibleRows = 2;
                    int totalVisible = visibleRows * columns;
                    int totalItems = activeSlots.size();

                    // Clicking a card opens the purchase dialog for that card's own listing.
                    for (int k = 0; k < totalVisible; k++) {
                        int itemIdx = browseScrollIndex * columns + k;
                        if (itemIdx >= totalItems) break;

                        int slotIdx = activeSlots.get(itemIdx);
                        int row = k / 2;
                        int col = k % 2;
                        int cardX = (col == 0) ? x + 10 : x + 114;
                        int cardY = startY + row * 38;

                        if (mouseX >= cardX && mouseX <= cardX + 100 && mouseY >= cardY && mouseY <= cardY + 36) {
                            openConfirmPurchase(slotIdx);
                            return true;
                        }
                    }
                } else {
                    // The bundle buy button's rectangle, 105 by 14 at x+125,y+98, matches the
                    // drawn button.
                    if (mouseX >= x + 125 && mouseX <= x + 230 && mouseY >= y + 98 && mouseY <= y + 112) {
                        boolean anyActive = false;
                        for (int i = 0; i < 64; i++) {
                            if (be.isSlotActive(i)) { anyActive = true; break; }
                        }
                        // Opens for listing 0, which stands for the whole bundle; with nothing
                        // active the click falls through.
                        if (anyActive) { openConfirmPurchase(0); return true; }
                    }
                    
                    // Allow clicking on items to initiate buy popup
                    List<Integer> activeSlots = new ArrayList<>();
                    for (int i = 0; i < 64; i++) {
                        if (be.isSlotActive(i)) {
                            activeSlots.add(i);
                        }
                    }

                    int columns = 2;
                    int visibleRows = 2;
                    int totalVisible = visibleRows * columns;
                    int totalItems = activeSlots.size();

                    for (int k = 0; k < totalVisible; k++) {
                        int itemIdx = bundleScrollIndex * columns + k;
                        if (itemIdx >= totalItems) break;

                        int slotIdx = activeSlots.get(itemIdx);
                        int row = k / 2;
                        int col = k % 2;
                        int cardX = (col == 0) ? x + 10 : x + 114;
                        int cardY = y + row * 38;

                        // Clicking any bundle card also opens the bundle purchase, again through
                        // listing 0.
                        if (mouseX >= cardX && mouseX <= cardX + 100 && mouseY >= cardY && mouseY <= cardY + 36) {
                            openConfirmPurchase(0);
                            return true;
                        }
                    }
                }
            }
        }
        // Normal slot handling for everything else, such as moving items in the owner's inventory.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (activeOverlay != 0) {
            // Escape (256) closes only the dialog instead of the whole screen.
            if (keyCode == 256) { cancelOverlay(); return true; }
            if (activeOverlay == 1) {
                // Lets the price field handle editing keys such as backspace and arrows; typed
                // characters arrive through charTyped.
                if (priceInput.keyPressed(keyCode, scanCode, modifiers)) return true;
            }
            // Returns without calling the base handler, so keys such as the inventory key do not
            // close the screen under a dialog.
            return false;
        }
        // While the customer types a search, Escape only drops focus instead of closing the
        // screen.
        if (browseSearchField != null && browseSearchField.isVisible() && browseSearchField.isFocused()) {
            if (keyCode == 256) { // ESC key
                browseSearchField.setFocused(false);
                return true;
            }
            // Any edit resets the browse scroll so results start from the top.
            if (browseSearchField.keyPressed(keyCode, scanCode, modifiers)) {
                browseScrollIndex = 0; // Reset index for search results
                return true;
            }
            // Other keys, such as the inventory key, stay with the field instead of closing the screen.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Routes typed characters to the price field while the price dialog is open, or to the focused
     * search field otherwise.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (activeOverlay == 1) {
            // Only digits reach the price field; every other character is dropped, which keeps the
            // text parseable apart from being empty.
            if (Character.isDigit(codePoint)) return priceInput.charTyped(codePoint, modifiers);
            return false;
        }
        // The search field is hidden during any dialog, so its isVisible check keeps typing from
        // reaching it then.
        if (activeOverlay != 1 && browseSearchField != null && browseSearchField.isVisible() && browseSearchField.isFocused()) {
            if (browseSearchField.charTyped(codePoint, modifiers)) {
                browseScrollIndex = 0; // Reset index for search results
                return true;
            }
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Scrolls the customer's card list by one row per wheel step; owners and open dialogs fall
     * through to the base handler.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        MarketplaceShopBlockEntity be = menu.shopBlockEntity;
        if (be != null && !menu.isOwner && activeOverlay == 0) {
            if (be.isBrowseMode()) {
                // Scroll through browse mode active items list
                int activeCount = 0;
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) activeCount++;
                }
                // The filtered list is rebuilt here so maxScroll matches what render currently
                // shows for the same search text.
                boolean showSearch = activeCount > 8;
                
                List<Integer> activeSlots = new ArrayList<>();
                String searchText = browseSearchField != null ? browseSearchField.getValue().toLowerCase() : "";
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) {
                        ItemStack stack = be.getSlotCachedStack(i);
                        if (!stack.isEmpty()) {
                            if (searchText.isEmpty() || stack.getHoverName().getString().toLowerCase().contains(searchText)) {
                                activeSlots.add(i);
                            }
                        }
                    }
                }
                
                int columns = 2;
                int visibleRows = 2;
                int totalItems = activeSlots.size();
                int maxScroll = Math.max(0, ((totalItems + columns - 1) / columns) - visibleRows);
                
                // Wheel up (positive amount) moves toward the first row, wheel down toward the
                // last, each clamped to 0..maxScroll.
                if (verticalAmount > 0) {
                    if (browseScrollIndex > 0) browseScrollIndex--;
                } else if (verticalAmount < 0) {
                    if (browseScrollIndex < maxScroll) browseScrollIndex++;
                }
                // The scroll is consumed even at either end.
                return true;
            } else {
                // Scroll through bundle active items list
                List<Integer> activeSlots = new ArrayList<>();
                for (int i = 0; i < 64; i++) {
                    if (be.isSlotActive(i)) {
                        activeSlots.add(i);
                    }
                }
                
                int columns = 2;
                int visibleRows = 2;
                int totalItems = activeSlots.size();
                // Bundle mode counts every active listing, with no empty-stack check or filter, as
                // its rendering does.
                int maxScroll = Math.max(0, ((totalItems + columns - 1) / columns) - visibleRows);
                
                if (verticalAmount > 0) {
                    if (bundleScrollIndex > 0) bundleScrollIndex--;
                } else if (verticalAmount < 0) {
                    if (bundleScrollIndex < maxScroll) bundleScrollIndex++;
                }
                return true;
            }
        }
        // Owners and open dialogs get the base behaviour.
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Draws a raised panel: fill, 1 pixel border, highlight along the inner top and left, shadow
     * along the inner bottom and right, all from the active theme.
     */
    private void drawMinecraftPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.fill(x, y, x + w, y + h, theme.panelBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
        graphics.fill(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
        graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
        graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
    }

    /**
     * Draws an 18 by 18 sunken slot, the reverse of the panel bevel: shadow on top and left,
     * highlight on bottom and right. Callers pass the slot position minus 1 so the 16 pixel item
     * sits inside the frame.
     */
    private void drawMinecraftSlot(GuiGraphics graphics, int x, int y) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.fill(x, y, x + 18, y + 18, theme.slotBg);
        graphics.fill(x, y, x + 18, y + 1, theme.slotShadow);
        graphics.fill(x, y + 1, x + 1, y + 18, theme.slotShadow);
        graphics.fill(x, y + 17, x + 18, y + 18, theme.slotHighlight);
        graphics.fill(x + 17, y, x + 18, y + 18, theme.slotHighlight);
    }

    /**
     * Disabled buttons use the disabled background and swap highlight and shadow, so they look
     * pressed in rather than raised.
     */
    private void drawMinecraftButton(GuiGraphics graphics, int x, int y, int w, int h, boolean enabled) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.fill(x, y, x + w, y + h, enabled ? theme.buttonBg : theme.buttonDisabledBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        if (enabled) {
            graphics.fill(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.fill(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
        } else {
            graphics.fill(x + 1, y + 1, x + w - 1, y + 2, theme.panelShadow);
            graphics.fill(x + 1, y + 1, x + 2, y + h - 1, theme.panelShadow);
            graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    /**
     * Active tabs are full height and raised; the last fill runs two pixels down from the tab's
     * bottom edge in panel colour, covering the tab's lower border so it merges into the panel
     * below.
     */
    private void drawMinecraftTab(GuiGraphics graphics, int x, int y, int w, int h, boolean active) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        if (active) {
            graphics.fill(x, y, x + w, y + h, theme.panelBg);
            drawOutline(graphics, x, y, w, h, theme.panelBorder);
            graphics.fill(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.fill(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.fill(x + 1, y + h - 1, x + w - 1, y + h + 1, theme.panelBg);
        } else {
            // Inactive tabs start 2 pixels lower with a sunken bevel, so the active tab stands
            // above them.
            graphics.fill(x, y + 2, x + w, y + h, theme.buttonDisabledBg);
            drawOutline(graphics, x, y + 2, w, h - 2, theme.panelBorder);
            graphics.fill(x + 1, y + 3, x + w - 1, y + 4, theme.slotShadow);
            graphics.fill(x + 1, y + 3, x + 2, y + h - 1, theme.slotShadow);
            graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.fill(x + w - 2, y + 3, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    /**
     * Four 1 pixel edges; the side edges skip the corner pixels already covered by the top and
     * bottom edges.
     */
    private void drawOutline(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.fill(x, y, x + w, y + 1, color);
        graphics.fill(x, y + h - 1, x + w, y + h, color);
        graphics.fill(x, y + 1, x + 1, y + h - 1, color);
        graphics.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    @Override
    protected void renderLabels(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (menu.isOwner) {
            guiGraphics.drawString(font, Component.translatable("telverel.gui.warehouse_storage"), 8, 6, WarehouseTheme.activeTheme.textColor, false);
            guiGraphics.drawString(font, menu.shopName, warehouseWidth + 8, 6, WarehouseTheme.activeTheme.textColor, false);
            // The inventory label sits just above the player slots: with 6 rows, 18 + 108 + 14 =
            // 140, so the text is drawn at y 130.
            int playerInvY = 18 + (menu.rows * 18) + 14;
            guiGraphics.drawString(font, playerInventory.getDisplayName(), 8, playerInvY - 10, WarehouseTheme.activeTheme.textColor, false);
        } else {
            guiGraphics.drawString(font, menu.shopName, 10, 6, WarehouseTheme.activeTheme.textColor, false);
            // Customers see the owner's name in the inactive text colour at the right of the title
            // row.
            guiGraphics.drawString(font, Component.translatable("telverel.gui.owner", menu.ownerName), 130, 6, WarehouseTheme.activeTheme.textInactiveColor, false);
        }
    }

    /**
     * Draws a panel outside the left edge of the GUI listing each cached currency group with its
     * icon, name and short balance. Rows whose icon id is missing or resolves to air are left
     * blank but still take their 26 pixel row, keeping the layout aligned with the hover rows in
     * renderTooltip.
     */
    private void renderSideCurrencyTab(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        // Nothing is drawn when the cache holds no balances, and renderTooltip skips the hover
        // test in the same case.
        if (balances.isEmpty()) return;

        int tabWidth = 75;
        int rowHeight = 26;
        // Two groups give 8 + 2*26 = 60 pixels.
        int tabHeight = 8 + balances.size() * rowHeight;
        int tabX = x - tabWidth;
        int tabY = y + 16;

        drawMinecraftPanel(guiGraphics, tabX, tabY, tabWidth, tabHeight);
        // Paints over the one pixel column where the side panel meets the main panel.
        guiGraphics.fill(x - 1, tabY + 1, x, tabY + tabHeight - 1, 0xFFC6C6C6);

        int idx = 0;
        for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();
            
            if (bal.iconItem != null && !bal.iconItem.isEmpty()) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(bal.iconItem));
                // Unknown ids come back as air from the item registry, so air is treated as having
                // no icon.
                if (item != null && item != Items.AIR) {
                    ItemStack iconStack = new ItemStack(item);
                    
                    int iy = tabY + 4 + idx * rowHeight;
                    guiGraphics.renderFakeItem(iconStack, tabX + 4, iy + 4);
                    
                    guiGraphics.drawString(font, Component.translatable("telverel.gui.currency_group", groupName.toUpperCase()), tabX + 24, iy + 3, WarehouseTheme.activeTheme.textColor, false);
                    String balText = formatBalance(bal.total());
                    guiGraphics.drawString(font, balText, tabX + 24, iy + 13, WarehouseTheme.activeTheme.textColor, false);
                }
            }
            
            // Counted for every group, drawn or not, so row positions stay in step with the
            // tooltip rows.
            idx++;
        }
    }

    /**
     * Shortens a balance for the narrow side panel with one decimal and a k, M or B suffix: 1,500
     * gives "1.5k", 2,345,678 gives "2.3M" and 999 stays "999". String.format uses the default
     * locale, so the decimal mark may differ.
     */
    private String formatBalance(long amount) {
        if (amount >= 1_000_000_000L) {
            return String.format("%.1fB", amount / 1_000_000_000.0);
        } else if (amount >= 1_000_000L) {
            return String.format("%.1fM", amount / 1_000_000.0);
        } else if (amount >= 1_000L) {
            return String.format("%.1fk", amount / 1_000.0);
        }
        return String.valueOf(amount);
    }

    /**
     * Full balance with the default locale's grouping, e.g. 1234567 as "1,234,567" in an English
     * locale; used in the currency tooltip.
     */
    private String formatFullBalance(long amount) {
        return NumberFormat.getInstance().format(amount);
    }
}
