// Stand-in for the warehouse mod's packets: client and server share one ModConfig in this process, so the sync just tells the player what was sent.
package com.rpgwarehouse.storage.network;

import com.google.gson.Gson;
import com.rpgwarehouse.storage.config.ModConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ModPackets {
    public static void sendConfigSync(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("Config sync: " + new Gson().toJson(ModConfig.get())));
    }
}
