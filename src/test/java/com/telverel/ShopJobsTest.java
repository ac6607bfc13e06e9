/*
 * Each test builds a fresh Host and has the owner place and open a shop. It then drives the
 * screens with clicks at fixed positions and reads back chat, screen dumps, inventory dumps and
 * world renders. The calls fix the layout. Warehouse slots sit 18 apart from 119,86. Cards sit at
 * x 352 or 466 and y 129 or 189, four a page, with page arrows at 425,240 and 505,240. 300,240
 * toggles auto-refill and 300,258 the selling mode, which starts in bundle.
 */
package com.telverel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.telverel.db.MarketplaceDBManager;

import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

// One test a shop job, played through the example host as a player would; screen positions are
// those the host's 640x360 screen gives the owner's and the customer's layouts.
class ShopJobsTest {
    private final Host host = new Host();

    @Test
    void placingMakesAnOwnedRecordedShopUpToTheLimit() {
        host.openShop("Ann2");
        // The limit drops to 1 while Ann2 already owns one shop, so the second placement at 2 64 0
        // is refused and never recorded.
        String out = host.run("console rpg_marketplace admin list-shops Ann2\nconsole gamerule telveRelMaxShops 1\n"
                + "give Ann2 telverel:shop 1\nplace 2 64 0\nconsole rpg_marketplace admin list-shops Ann2\nscreen\n");
        assertTrue(out.contains("- Pos: 0, 64, 0 | World: minecraft:overworld"), out);
        assertTrue(out.contains("[Ann2] You already own 1 shops, the limit."), out);
        assertFalse(out.contains("- Pos: 2, 64, 0"), out);
        // The shop screen that openShop opened is still showing.
        assertTrue(out.contains("text \"Marketplace Shop\" at 297,74"), out);
    }

    @Test
    void ownerAndCustomerGetTheirViewsAndAnUnrecordedShopCloses() {
        assertTrue((host.openShop("Ann3") + host.run("screen\n")).contains("text \"Warehouse Storage\""));
        String out = host.run("join Bob3\nuse 0 64 0\nscreen\n");
        assertTrue(out.contains("text \"Owner: Ann3\""), out);
        assertFalse(out.contains("Warehouse Storage"), out);
        // Only the database record is dropped; the block stays in the world until a player uses
        // it.
        MarketplaceDBManager.deregisterShop("minecraft:overworld", 0, 64, 0);
        // Bob3 closes his customer screen first; his next use finds no record, so he is told, gets
        // no screen, and the block is gone.
        out = host.run("close\nuse 0 64 0\nscreen\nlook 0 64 0\n");
        assertTrue(out.contains("[Bob3] This shop was closed by an admin."), out);
        assertTrue(out.contains("no screen is open") && out.contains("nothing is drawn there"), out);
    }

    @Test
    void listingLocksTheWarehouseSlotAndMovesInventoryItems() {
        host.openShop("Ann4");
        // An empty or zero price keeps the dialog open.
        String out = host.run("give Ann4 minecraft:apple 3\nhover 119 86\nclick 119 86 right\nclick 352 129\n"
                + "click 275 211\nscreen\nclick 305 183\ntype 0\nclick 275 211\nscreen\nclick 305 183\nkey 259\ntype 7\n"
                + "click 275 211\nclick 275 211\nscreen\ninv Ann4\n");
        // Two "Set Price" dialogs, so three parts: after Next with no price and after Next with 0;
        // key 259, backspace, clears the 0 before 7 is typed.
        assertTrue(out.split("text \"Set Price\"").length == 3, out);
        assertTrue(out.contains("text \"7 diamond\" at 323,110") && out.contains("text \"Qty: 5\""), out);
        // The lock's reason names the shop and its position.
        assertTrue(out.contains("slot 0: 5 Diamond [locked: Shop Listing: Marketplace Shop at 0, 64, 0]"), out);
        // A locked slot can't be picked; an inventory item moves into the warehouse's first free slot.
        out = host.run("hover 119 86\nclick 119 86 right\nclick 466 129\n" + Host.list(119, 266, 466, 129, "4") + "inv Ann4\nscreen\n");
        assertTrue(out.contains("[Ann4] Right-click an item to list first."), out);
        // Slots 0 and 1 hold diamonds, so the apples land in slot 2.
        assertTrue(out.contains("slot 2: 3 Apple [locked: Shop Listing"), out);
        assertFalse(out.contains("slot 1: 3 Apple"), out);
        // Bundle mode shows every card at the summed price.
        assertTrue(out.contains("text \"11 diamond\" at 437,110"), out);
    }

    @Test
    void unlistingEmptiesTheCardAndUnlocksTheSlot() {
        host.openShop("Ann5");
        // Listed for 7, then the click at 382,133 on the card unlists it.
        String out = host.run(Host.list(119, 86, 352, 129, "7") + "click 382 133\nscreen\ninv Ann5\n");
        assertFalse(out.contains("locked"), out);
        assertFalse(out.contains("text \"7 diamond\""), out);
    }

    @Test
    void autoRefillRelistsFromTheWarehouseAfterASale() {
        host.openShop("Ann6");
        // Auto-refill is turned on, then browse mode, so Bob6 can buy the single card at 260,110
        // with the 2 diamonds he holds.
        String out = host.run(Host.list(119, 86, 352, 129, "2") + "click 300 240\nclick 300 258\nscreen\n"
                + "join Bob6\ngive Bob6 minecraft:diamond 2\nuse 0 64 0\nclick 260 110\nclick 275 215\ninv Bob6\ninv Ann6\n");
        assertTrue(out.contains("button \"Auto-Refill: ON\""), out);
        // The 2 paid merge into slot 1 before the sold slot 0 empties, so the listing moves to slot 1.
        assertTrue(out.contains("Bob6's inventory:\n  slot 0: 5 Diamond\n"), out);
        assertTrue(out.contains("Ann6's inventory:\n  warehouse tab 0:\n    slot 1: 5 Diamond [locked: Shop Listing"), out);
    }

    @Test
    void sellingModeSwitchesBetweenBrowseAndBundle() {
        host.openShop("Ann7");
        // Two listings at 2 and 3; one click turns bundle into browse, so Bob7 sees each card at
        // its own price.
        String out = host.run(Host.list(119, 86, 352, 129, "2") + Host.list(137, 86, 466, 129, "3") + "click 300 258\nscreen\n"
                + "join Bob7\nuse 0 64 0\nscreen\n");
        assertTrue(out.contains("button \"Selling Mode: Browse\""), out);
        assertTrue(out.contains("text \"2 diamond\" at 234,118") && out.contains("text \"3 diamond\" at 338,118"), out);
        // Ann7 clicks again to return to bundle, and Bob7 sees the total 2 + 3 = 5.
        out = host.run("join Ann7\nuse 0 64 0\nclick 300 258\njoin Bob7\nuse 0 64 0\nscreen\n");
        assertTrue(out.contains("text \"Bundle Price: 5 diamond\""), out);
    }

    @Test
    void aTabShowsThatTabsItems() {
        host.openShop("Ann8");
        // Apples go into tab 1 and the tab button at 176,60 is picked, so the grid's first slot
        // shows them instead of tab 0's diamonds.
        String out = host.run("stash Ann8 1 minecraft:apple 2\nclick 176 60\nscreen\n");
        assertTrue(out.contains("item Apple x2 at 119,86"), out);
        assertFalse(out.contains("item Diamond x5 at 119,86"), out);
    }

    @Test
    void listingPagesShowFourCardsEach() {
        host.openShop("Ann9");
        // The next-page arrow leads to page 2 of 2, which holds no card; the previous arrow at
        // 425,240 brings the card back.
        String out = host.run(Host.list(119, 86, 352, 129, "2") + "click 505 240\nscreen\n");
        assertTrue(out.contains("text \"2/2\""), out);
        assertFalse(out.contains("text \"2 diamond\""), out);
        assertTrue(host.run("click 425 240\nscreen\n").contains("text \"2 diamond\""));
    }

    @Test
    void theSideTabShowsBalances() {
        String out = host.openShop("Ann10") + host.run("give Ann10 minecraft:diamond 4\nscreen\nhover 50 95\nscreen\n");
        // Warehouse 5 + 3 = 8 diamonds plus 4 in the inventory make 12.
        assertTrue(out.contains("text \"DIAMOND\" at 60,91") && out.contains("text \"12\" at 60,101"), out);
        assertTrue(out.contains("tooltip at 50,95: DIAMOND | Warehouse: 8 | Inventory: 4 | Total: 12"), out);
    }

    @Test
    void buyingOneListingMovesPriceAndItemOrIsRefused() {
        host.openShop("Ann11");
        host.run(Host.list(119, 86, 352, 129, "2") + Host.list(137, 86, 466, 129, "3") + "click 300 258\n");
        // Bob11 holds 2 diamonds: buying the 3-diamond card at 360,110 is refused, and the
        // 2-diamond one at 260,110 goes through.
        String out = host.run("join Bob11\ngive Bob11 minecraft:diamond 2\nuse 0 64 0\nclick 360 110\nscreen\nclick 275 215\n"
                + "click 260 110\nclick 275 215\ninv Bob11\ninv Ann11\n");
        assertTrue(out.contains("text \"Price: 3 diamond\""), out);
        assertTrue(out.contains("[Bob11] You need 3 Diamonds to buy this."), out);
        assertTrue(out.contains("[Bob11] Purchase complete: you paid 2 Diamonds."), out);
        assertTrue(out.contains("[Ann11] Bob11 bought from Marketplace Shop for 2 Diamonds."), out);
        assertTrue(out.contains("Bob11's inventory:\n  slot 0: 5 Diamond\n"), out);
        // The payment lands in slot 2, not in slot 1, whose 3 diamonds are still listed and
        // locked.
        assertTrue(out.contains("slot 1: 3 Diamond [locked") && out.contains("slot 2: 2 Diamond\n"), out);
    }

    @Test
    void pastEightListingsACustomerSearchesAndScrolls() throws Exception {
        // The per-shop listing cap is raised to 12 in the config before the restart reads it, so
        // nine listings fit.
        Files.createDirectories(host.world.resolve("config"));
        Files.writeString(host.world.resolve("config/rpgwarehouse.json"), "{\"maxMarketplaceListingsPerShop\": 12}");
        StringBuilder lines = new StringBuilder("restart\njoin Ann11s\ngive Ann11s telverel:shop 1\nplace 0 64 0\n");
        for (int i = 0; i < 9; i++) {
            // Eight diamond stacks of 1 to 8 and one of 9 apples, each into its own slot of tab 0.
            lines.append("stash Ann11s 0 minecraft:").append(i == 8 ? "apple" : "diamond").append(" ").append(i + 1).append("\n");
        }
        lines.append("use 0 64 0\n");
        for (int i = 0; i < 9; i++) {
            // Listing i takes warehouse slot i and card i mod 4, turning to the next page before
            // the fifth and the ninth.
            lines.append(i % 4 == 0 && i > 0 ? "click 505 240\n" : "").append(Host.list(119 + 18 * i, 86, 352 + i % 2 * 114, 129 + i % 4 / 2 * 60, "1"));
        }
        // After browse mode, Bob11s scrolls, types "app" into the search field at 250,93, and the
        // click at 260,125 opens the Apple card's purchase dialog.
        String out = host.run(lines + "click 300 258\njoin Bob11s\nuse 0 64 0\nscroll -1\nscreen\nclick 250 93\ntype app\nkey 69\nscreen\nclick 260 125\nscreen\n");
        // One scroll step down starts the two-wide grid at the third listing: stock 3 top left,
        // stock 6 at the right of the second row.
        assertTrue(out.contains("text \"Stock: 3\" at 234,120") && out.contains("text \"Stock: 6\" at 338,158"), out);
        // The inventory key (69) stays with the focused field and leaves the screen open.
        String typed = out.substring(out.lastIndexOf("> key 69"), out.lastIndexOf("> click 260 125"));
        assertTrue(typed.contains("text \"Apple\" at 234,110") && typed.contains("editbox \"app\" at 210,88 focused"), typed);
        assertFalse(typed.contains("Diamond"), typed);
        // The purchase dialog hides the field.
        assertFalse(out.substring(out.lastIndexOf("> screen")).contains("editbox"), out);
    }

    @Test
    void buyingTheBundleTakesOnePaymentForEverything() {
        host.openShop("Ann12");
        host.run(Host.list(119, 86, 352, 129, "2") + Host.list(137, 86, 466, 129, "3"));
        // A listed stack gone from the warehouse refuses the whole sale.
        UUID ann = Minecraft.getInstance().player.getUUID();
        // Ann12 is still the local player; her tab 0 slot 1, the second listing, is emptied
        // through the warehouse API.
        RPGWarehouseMod.getAPI().setItem(ann, 0, 1, ItemStack.EMPTY);
        // The click at 377,199 buys the whole bundle of 2 + 3 = 5 diamonds.
        String refused = host.run("join Bob12\ngive Bob12 minecraft:diamond 6\nuse 0 64 0\nclick 377 199\nclick 275 215\ninv Bob12\n");
        assertTrue(refused.contains("[Bob12] That item is no longer in stock.") && refused.contains("balance diamond: 6"), refused);
        RPGWarehouseMod.getAPI().setItem(ann, 0, 1, new ItemStack(Items.DIAMOND, 3));
        // With slot 1 restored, Bob12 pays 5 of his 6 diamonds and ends with 1 + 5 + 3 = 9, his
        // emerald untouched.
        String out = host.run("give Bob12 minecraft:emerald 1\n"
                + "click 377 199\nscreen\nclick 275 215\ninv Bob12\njoin Ann12\ninv Ann12\n");
        assertTrue(out.contains("text \"Contains 2 listings\""), out);
        assertTrue(out.contains("Bob12's inventory:\n  slot 0: 9 Diamond\n  slot 1: 1 Emerald\n"), out);
        // Ann12 gets the 5 paid in slot 2, and the sold slots 0 and 1 are left empty and unlocked.
        assertTrue(out.contains("Ann12's inventory:\n  warehouse tab 0:\n    slot 2: 5 Diamond\n"), out);
        assertFalse(out.contains("locked"), out);
    }

    @Test
    void theDisplayTurnsListedItemsUnderPriceOrBrowsePrompt() {
        host.openShop("Ann13");
        String out = host.run(Host.list(119, 86, 352, 129, "2") + Host.list(137, 86, 466, 129, "3") + "look 0 64 0\ntick 20\nlook 0 64 0\n");
        assertTrue(out.contains("text \"Bundle: 5 Diamonds\"") && out.contains("text \"Right-click for details\""), out);
        assertTrue(out.contains("item Diamond x5 at 0.75,1.25,0.50"), out);
        // The first look must not end in exactly both items followed by both labels before the
        // tick.
        assertFalse(out.contains("item Diamond x5 at 0.75,1.25,0.50\nitem Diamond x3 at 0.25,1.25,0.50\ntext \"Bundle: 5 Diamonds\" at 0.50,1.71,0.50\ntext \"Right-click for details\" at 0.50,1.59,0.50\n> tick"), out);
        // In browse mode the display shows a browse prompt instead.
        assertTrue(host.run("click 300 258\nlook 0 64 0\n").contains("text \"Right-click to browse items\""));
    }

    @Test
    void onlyTheOwnerOrAnOperatorBreaksAShopAndAChestStays() {
        host.openShop("Ann14");
        String out = host.run(Host.list(119, 86, 352, 129, "2") + "close\njoin Bob14\nbreak 0 64 0\nop Bob14\nbreak 0 64 0\n"
                + "inv Ann14\nuse 0 64 0\nconsole rpg_marketplace admin list-shops\n");
        // Bob14, not yet an operator, can't break the shop.
        assertTrue(out.contains("> break 0 64 0\nthe block does not break\n"), out);
        // An operator breaks it; the owner, still online, is told.
        assertTrue(out.contains("[Ann14] Your shop  at 0, 64, 0 was broken."), out);
        // Breaking released the listing's lock on Ann14's slot 0.
        assertFalse(out.contains("locked"), out);
        assertTrue(out.contains("[Server] There are no active shops."), out);
        // A chest is left standing where the shop was.
        assertTrue(Minecraft.getInstance().level.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.CHEST));
    }

    @Test
    void listingsSurviveARestartOnServerAndClient() {
        host.openShop("Ann15");
        host.run(Host.list(119, 86, 352, 129, "2") + "click 300 258\nclose\n");
        // The listing and browse mode come back after the restart: Bob15's screen still shows the
        // item and its price.
        String out = host.run("restart\njoin Bob15\nuse 0 64 0\nscreen\n");
        assertTrue(out.contains("item Diamond x5 at 214,104") && out.contains("text \"2 diamond\""), out);
    }
}
