// Stand-in for the warehouse mod's client balance cache: client and server share one process, so it reads the warehouse directly.
package com.rpgwarehouse.storage.client;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.config.ModConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class ClientCurrencyCache {
    // The groups the client player holds any of, in config order.
    public static Map<String, Entry> getBalances() {
        Map<String, Entry> out = new LinkedHashMap<>();
        Player player = Minecraft.getInstance().player;
        if (player == null) return out;
        Inventory inv = player.getInventory();
        for (Map.Entry<String, String> group : ModConfig.get().currencyGroups.entrySet()) {
            long total = RPGWarehouseMod.getAPI().getBalance(player, group.getKey());
            if (total <= 0) continue;
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(group.getValue()));
            long carried = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).is(item)) carried += inv.getItem(i).getCount();
            }
            out.put(group.getKey(), new Entry(total - carried, carried, group.getValue()));
        }
        return out;
    }

    public static class Entry {
        public final long warehouse, inventory;
        public final String iconItem;

        Entry(long warehouse, long inventory, String iconItem) {
            this.warehouse = warehouse;
            this.inventory = inventory;
            this.iconItem = iconItem;
        }

        public long total() { return warehouse + inventory; }
    }
}
