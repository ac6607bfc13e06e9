// Stand-in for the warehouse mod's main class: every player's warehouse, kept in memory.
package com.rpgwarehouse.storage;

import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class RPGWarehouseMod {
    // No tab buying or renaming here: every player has three unnamed tabs.
    private static final int TABS = 3;
    private static final IWarehouseAPI API = new Warehouses();

    public static IWarehouseAPI getAPI() { return API; }

    private static class Store {
        final ItemStack[][] tabs = new ItemStack[TABS][ModConfig.get().columns * ModConfig.get().rows];
        final Map<String, String> locks = new HashMap<>();

        Store() { for (ItemStack[] tab : tabs) Arrays.fill(tab, ItemStack.EMPTY); }
        boolean locked(int tab, int slot) { return locks.containsKey(tab + ":" + slot); }
    }

    private static class Warehouses implements IWarehouseAPI {
        private final Map<UUID, Store> stores = new HashMap<>();

        private Store store(UUID player) { return stores.computeIfAbsent(player, p -> new Store()); }

        // The group's item, or null for a group the config lacks or an unknown item id.
        private static Item currency(String group) {
            String id = ModConfig.get().currencyGroups.get(group);
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
            return item == Items.AIR ? null : item;
        }

        // The player's stacks of the item, inventory first; locked warehouse slots only when asked.
        private List<ItemStack> holdings(Player player, Item item, boolean withLocked) {
            List<ItemStack> out = new ArrayList<>();
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).is(item)) out.add(inv.getItem(i));
            }
            Store s = store(player.getUUID());
            for (int t = 0; t < TABS; t++) {
                for (int i = 0; i < s.tabs[t].length; i++) {
                    if (s.tabs[t][i].is(item) && (withLocked || !s.locked(t, i))) out.add(s.tabs[t][i]);
                }
            }
            return out;
        }

        public void unlockSlot(UUID player, int tab, int slot) { store(player).locks.remove(tab + ":" + slot); }
        public Map<String, String> getLockedSlots(UUID player) { return new HashMap<>(store(player).locks); }
        public void lockSlot(UUID player, int tab, int slot, String reason) { store(player).locks.put(tab + ":" + slot, reason); }
        public ItemStack getItem(UUID player, int tab, int slot) { return store(player).tabs[tab][slot]; }
        public void setItem(UUID player, int tab, int slot, ItemStack stack) { store(player).tabs[tab][slot] = stack; }
        public int getUnlockedTabs(UUID player) { return TABS; }
        public List<String> getTabNames(UUID player) { return Collections.nCopies(TABS, ""); }

        public int insertItem(UUID player, int tab, ItemStack stack) {
            Store s = store(player);
            for (int i = 0; i < s.tabs[tab].length; i++) {
                // A locked empty slot still belongs to a listing, so it is passed over.
                if (s.tabs[tab][i].isEmpty() && !s.locked(tab, i)) {
                    s.tabs[tab][i] = stack.copy();
                    return i;
                }
            }
            return -1;
        }

        public long getBalance(Player player, String currencyGroup) {
            Item item = currency(currencyGroup);
            return item == null ? 0 : holdings(player, item, true).stream().mapToLong(ItemStack::getCount).sum();
        }

        public boolean withdraw(Player player, String currencyGroup, long amount) {
            Item item = currency(currencyGroup);
            if (item == null) return false;
            List<ItemStack> from = holdings(player, item, false);
            if (from.stream().mapToLong(ItemStack::getCount).sum() < amount) return false;
            for (ItemStack stack : from) {
                int n = (int) Math.min(amount, stack.getCount());
                stack.shrink(n);
                amount -= n;
            }
            return true;
        }

        public void deposit(UUID player, String currencyGroup, long amount) {
            Item item = currency(currencyGroup);
            if (item == null) return;
            ItemStack unit = new ItemStack(item);
            Store s = store(player);
            // Pass 0 tops up stacks of the item, pass 1 fills empty slots; locked slots stay as listed.
            for (int pass = 0; pass < 2; pass++) {
                for (int t = 0; t < TABS; t++) {
                    for (int i = 0; i < s.tabs[t].length && amount > 0; i++) {
                        ItemStack stack = s.tabs[t][i];
                        if (s.locked(t, i) || (pass == 0 ? !ItemStack.isSameItemSameComponents(stack, unit) : !stack.isEmpty())) continue;
                        int n = (int) Math.min(amount, unit.getMaxStackSize() - stack.getCount());
                        if (stack.isEmpty()) s.tabs[t][i] = unit.copyWithCount(n);
                        else stack.grow(n);
                        amount -= n;
                    }
                }
            }
        }
    }
}
