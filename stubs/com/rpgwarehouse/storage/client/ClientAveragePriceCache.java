// Stand-in for the warehouse mod's average-price cache: nothing in this project reports prices to it, so it adds no lines.
package com.rpgwarehouse.storage.client;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ClientAveragePriceCache {
    public static void appendAveragePriceTooltip(ItemStack stack, List<Component> tooltip) {
    }
}
