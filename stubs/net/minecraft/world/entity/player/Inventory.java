// Stand-in for the game's Inventory: a player's 36 slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public int selected;
    private final ItemStack[] items;

    public Inventory(Player player) {
        this.player = player;
        items = new ItemStack[36];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    // Stand-in: the client's copy holds the server's slots, which the game keeps in step by packets.
    public Inventory(Player player, Inventory server) {
        this.player = player;
        items = server.items;
    }

    /**
     * There are 36 slots here, where the game's inventory counts 41 with armour and offhand.
     */
    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public Component getDisplayName() { return Component.translatable("container.inventory"); }

    // Tops up stacks of the same item, then fills free slots; what fits leaves the stack.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // The game tries the selected and offhand slots first; here the slots go in order.
        for (ItemStack held : items) {
            if (ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) items[i] = stack.split(stack.getMaxStackSize());
        }
        return stack.isEmpty();
    }

    // The game drops what does not fit; with no dropped items here it is lost.
    public void placeItemBackInInventory(ItemStack stack) { add(stack); }
}
