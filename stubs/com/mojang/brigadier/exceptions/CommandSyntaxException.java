// Stand-in for brigadier's CommandSyntaxException: takes a translation key, as the game swaps brigadier's messages for its own.
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String key, Object... args) {
        super(Component.translatable(key, args).getString(), null, false, false);
    }
}
