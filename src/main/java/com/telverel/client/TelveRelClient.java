/*
 * Registers the client side through Platform: the client packet handlers, the screen opened for
 * the shop menu type, and the renderer for shop block entities.
 */
package com.telverel.client;

import com.telverel.client.renderer.MarketplaceShopBlockEntityRenderer;
import com.telverel.registry.MarketplaceRegistry;
import com.rpgwarehouse.storage.platform.Platform;

// The client's start; the loader calls it after TelveRelMod.init.
public class TelveRelClient {
    public static void init() {
        MarketplacePacketsClient.registerClient();
        Platform.get().registerScreen(MarketplaceRegistry.SHOP_MENU, MarketplaceShopScreen::new);
        Platform.get().registerBlockEntityRenderer(MarketplaceRegistry.SHOP_BLOCK_ENTITY, MarketplaceShopBlockEntityRenderer::new);
    }
}
