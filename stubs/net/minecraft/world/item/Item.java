// Stand-in for the game's Item: a kind of item, named after its registry id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
    /**
     * The properties are ignored here, where the game reads stack size and other settings from
     * them.
     */
    public Item(Item.Properties properties) { }

    public String getDescriptionId() { return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item"); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    public static class Properties {
    }
}
