/*
 * Drives the admin side on a fresh host world per test. One test checks what start-up left behind.
 * Others place a listed shop and run list-shops, close-shop, teleport-to-shop and audit-log from
 * the console or from a player. The last sets the shop limit gamerule and restarts. Each check
 * reads only the text its own run call printed.
 */
package com.telverel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.platform.Platform;
import com.telverel.db.MarketplaceDBManager;
import com.telverel.registry.MarketplaceRegistry;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

// The mod's start, the admin commands and the shop limit rule, through the example host.
class AdminJobsTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own Host and
     * temporary world.
     */
    private final Host host = new Host();

    // Owner O's shop at 0 64 0 with the 5 diamonds of warehouse slot 0 listed for 2.
    private String listedShop(String owner) {
        // Ending with close leaves no screen open for the lines the test runs next.
        return host.openShop(owner) + host.run(Host.list(119, 86, 352, 129, "2") + "close\n");
    }

    private static UUID uuid(String name) {
        // Builds the name-based UUID of "OfflinePlayer:" plus the name, which list-shops is
        // expected to print as the placer.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void theModStartsWithEverythingRegistered() {
        // BOOT keeps the start-up output of every Host built so far, so the line is there
        // whichever test runs first.
        assertTrue(Host.BOOT.toString().contains("[RPG Marketplace] Common Mod initialized."));
        assertNotNull(Platform.renderer(MarketplaceRegistry.SHOP_BLOCK_ENTITY.get()));
        assertTrue(Files.exists(host.world.resolve("telverel_marketplace.db")));
        // On a fresh world with nothing set, the rule reads 24.
        assertTrue(host.run("console gamerule telveRelMaxShops\n").contains("[Server] Gamerule telveRelMaxShops is currently set to: 24"));
    }

    @Test
    void listShopsShowsAllOrOnePlayersShops() {
        assertTrue(host.run("console rpg_marketplace admin list-shops\n").contains("[Server] There are no active shops."));
        listedShop("Ann16");
        // Bob16 joins with no shop; the last line runs as Bob16, who is no operator, so the admin
        // command is unknown to him.
        String out = host.run("join Bob16\nconsole rpg_marketplace admin list-shops\nconsole rpg_marketplace admin list-shops Ann16\n"
                + "console rpg_marketplace admin list-shops Bob16\ncmd rpg_marketplace admin list-shops\n");
        assertTrue(out.contains("[Server] - Placer: " + uuid("Ann16") + " | World: minecraft:overworld | Pos: 0, 64, 0"), out);
        assertTrue(out.contains("[Server] Shops of Ann16:\n[Server] - Pos: 0, 64, 0 | World: minecraft:overworld"), out);
        assertTrue(out.contains("[Server] Bob16 has no active shops."), out);
        assertTrue(out.contains("[Bob16] Unknown or incomplete command"), out);
    }

    @Test
    void closeShopReleasesListingLocksRemovesShopsAndAudits() {
        listedShop("Ann17");
        // A lock of another kind stays.
        RPGWarehouseMod.getAPI().lockSlot(uuid("Ann17"), 0, 9, "Auction");
        String out = host.run("join Adm17\nop Adm17\ncmd rpg_marketplace admin close-shop Ann17\ninv Ann17\nlook 0 64 0\n"
                + "cmd rpg_marketplace admin list-shops\ncmd rpg_marketplace admin audit-log Adm17\n");
        assertTrue(out.contains("[Adm17] Closed 1 shops of Ann17."), out);
        assertTrue(out.contains("[Ann17] An administrator closed your shops."), out);
        assertTrue(out.contains("slot 0: 5 Diamond\n") && out.contains("slot 9: empty [locked: Auction]"), out);
        assertTrue(out.contains("nothing is drawn there") && out.contains("[Adm17] There are no active shops."), out);
        assertTrue(out.contains("] Closed shop of Ann17 at minecraft:overworld (0,64,0)"), out);
    }

    @Test
    void teleportPutsTheOperatorOnTheFirstShop() {
        listedShop("Ann18");
        // The first teleport runs before Adm18 is op and must not move him, so the message appears
        // exactly once.
        String out = host.run("join Adm18\ncmd rpg_marketplace admin teleport-to-shop Ann18\nop Adm18\n"
                + "cmd rpg_marketplace admin teleport-to-shop Ann18\ncmd rpg_marketplace admin audit-log Adm18\n");
        assertEquals(1, out.split("Teleported to Ann18's shop").length - 1, out);
        // The shop stands at 0 64 0, so the player lands on top of it and centred: y 64 + 1, x 0 +
        // 0.5.
        assertEquals(65.0, Minecraft.getInstance().player.getY());
        assertEquals(0.5, Minecraft.getInstance().player.getX());
        assertTrue(out.contains("] Teleported to shop of Ann18 at 0,64,0"), out);
    }

    @Test
    void auditLogPagesTenNewestFirstAndKeepsThemOverARestart() {
        host.run("join Adm19\n");
        // Twelve entries at ten a page: page 1 holds actions 12 down to 3, page 2 actions 2 and 1,
        // page 3 none.
        for (int i = 1; i <= 12; i++) {
            MarketplaceDBManager.logAudit("Adm19", "action " + i);
        }
        // The entries are read only after a restart, so they must have been stored, not just held
        // by the running server.
        String out = host.run("restart\nconsole rpg_marketplace admin audit-log Adm19\nconsole rpg_marketplace admin audit-log Adm19 2\n"
                + "console rpg_marketplace admin audit-log Adm19 3\n");
        assertTrue(out.contains("[Server] Audit log of Adm19, page 1:\n[Server] ["), out);
        assertTrue(out.matches("(?s).*page 1:\n\\[Server] \\[[^]]+] action 12\n.*action 3\n> .*"), out);
        assertTrue(out.matches("(?s).*page 2:\n\\[Server] \\[[^]]+] action 2\n\\[Server] \\[[^]]+] action 1\n> .*"), out);
        assertTrue(out.contains("[Server] No audit logs for Adm19 on page 3."), out);
    }

    @Test
    void theShopLimitRuleIsSavedSyncedAndWinsAtStart() throws Exception {
        String out = host.run("join Ann20\nconsole gamerule telveRelMaxShops 3\nrestart\nconsole gamerule telveRelMaxShops\n");
        // Changing the rule sends the online player a config sync carrying the new
        // maxMarketplacesPerPlayer.
        assertTrue(out.contains("[Ann20] Config sync: ") && out.contains("\"maxMarketplacesPerPlayer\":3"), out);
        assertTrue(out.contains("Gamerule telveRelMaxShops is currently set to: 3"), out);
        // The value is written to config/rpgwarehouse.json in the world folder, and after the
        // restart the saved 3 wins over the default 24.
        assertTrue(Files.readString(host.world.resolve("config/rpgwarehouse.json")).contains("\"maxMarketplacesPerPlayer\": 3"));
    }
}
