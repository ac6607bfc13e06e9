/*
 * Sets up the marketplace mod at startup. init calls the registry, packet and command setup, then
 * defines a game rule that mirrors the per-player shop limit held in the warehouse config. The
 * rule and the config stay in step both ways. Changing the rule writes the config, saves it and
 * resyncs every online player. Each server start opens the marketplace database under the world
 * folder and then pushes the config value back into the rule. init must run before any server
 * starts, so that the rule key is set when the starting hook reads it.
 */
package com.telverel;

import com.telverel.command.MarketplaceCommands;
import com.telverel.db.MarketplaceDBManager;
import com.telverel.network.MarketplacePackets;
import com.telverel.registry.MarketplaceRegistry;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.network.ModPackets;
import com.rpgwarehouse.storage.platform.Platform;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.LevelResource;

public class TelveRelMod {
    public static final String MOD_ID = "telverel";
    public static GameRules.Key<GameRules.IntegerValue> RPG_MARKETPLACE_MAX_SHOPS;

    public static void init() {
        MarketplaceRegistry.init();
        MarketplacePackets.register();
        Platform.get().registerCommands(MarketplaceCommands::register);

        RPG_MARKETPLACE_MAX_SHOPS = GameRules.register("telveRelMaxShops", GameRules.Category.MISC,
            GameRules.IntegerValue.create(24, (server, value) -> {
                int newVal = value.get();
                // The equality check stops the start-up set below from saving and resyncing a
                // value the config already holds.
                if (ModConfig.get().maxMarketplacesPerPlayer != newVal) {
                    ModConfig.get().maxMarketplacesPerPlayer = newVal;
                    ModConfig.save();
                    // The callback can get a null server, and then there are no players to resync.
                    if (server != null) {
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            ModPackets.sendConfigSync(player);
                        }
                    }
                }
            })
        );
        
        Platform.get().registerServerStarting(server -> {
            MarketplaceDBManager.init(server.getWorldPath(LevelResource.ROOT));
            int maxShops = ModConfig.get().maxMarketplacesPerPlayer;
            // Setting the rule fires the callback above, which finds the value unchanged and so
            // neither saves nor resyncs.
            server.getGameRules().getRule(RPG_MARKETPLACE_MAX_SHOPS).set(maxShops, server);
        });

        System.out.println("[RPG Marketplace] Common Mod initialized.");
    }
}
