// Stand-in for the game's Commands: the server's dispatcher, holding the game's gamerule command.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    @SuppressWarnings("unchecked")
    public Commands() {
        LiteralArgumentBuilder<CommandSourceStack> gamerule = literal("gamerule").requires(s -> s.hasPermission(2));
        for (GameRules.Key<?> rule : GameRules.keys()) {
            // Integer rules are the only kind the stand-in has.
            GameRules.Key<GameRules.IntegerValue> key = (GameRules.Key<GameRules.IntegerValue>) rule;
            gamerule.then(literal(key.getId()).executes(ctx -> report(ctx.getSource(), key, false))
                    .then(argument("value", IntegerArgumentType.integer(Integer.MIN_VALUE)).executes(ctx -> {
                        MinecraftServer server = ctx.getSource().getServer();
                        server.getGameRules().getRule(key).set(IntegerArgumentType.getInteger(ctx, "value"), server);
                        return report(ctx.getSource(), key, true);
                    })));
        }
        dispatcher.register(gamerule);
    }

    // A change also goes to the other operators.
    private static int report(CommandSourceStack source, GameRules.Key<GameRules.IntegerValue> key, boolean set) {
        int value = source.getServer().getGameRules().getInt(key);
        source.sendSuccess(() -> Component.translatable(set ? "commands.gamerule.set" : "commands.gamerule.query", key.getId(), value), set);
        return value;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // Only syntax errors are caught here. The game also catches any other exception and
        // reports that the command failed.
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            // The game also sends a second line that shows where in the command it failed.
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
