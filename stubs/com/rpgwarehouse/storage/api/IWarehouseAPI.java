// Stand-in for the warehouse mod's API: what the marketplace asks of a player's warehouse.
package com.rpgwarehouse.storage.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface IWarehouseAPI {
    void unlockSlot(UUID player, int tab, int slot);
    Map<String, String> getLockedSlots(UUID player);
    void lockSlot(UUID player, int tab, int slot, String reason);
    ItemStack getItem(UUID player, int tab, int slot);
    void setItem(UUID player, int tab, int slot, ItemStack stack);
    int insertItem(UUID player, int tab, ItemStack stack);
    int getUnlockedTabs(UUID player);
    List<String> getTabNames(UUID player);
    long getBalance(Player player, String currencyGroup);
    boolean withdraw(Player player, String currencyGroup, long amount);
    void deposit(UUID player, String currencyGroup, long amount);
}
