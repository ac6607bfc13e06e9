// Stand-in for the game's GameProfileArgument: a player name, resolved through the server's profile cache.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;

import java.util.Collection;
import java.util.Collections;

public class GameProfileArgument implements ArgumentType<String> {
    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    // Resolved when the command runs, so every player that ever joined is found.
    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return Collections.singleton(context.getSource().getServer().getProfileCache().get(context.getArgument(name, String.class))
                .orElseThrow(() -> new CommandSyntaxException("argument.player.unknown")));
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
