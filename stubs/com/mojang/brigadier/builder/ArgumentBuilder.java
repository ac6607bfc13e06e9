// Stand-in for brigadier's ArgumentBuilder: the builder is itself the tree node the dispatcher walks.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    // A literal has no type: its name is the word it matches.
    ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return (T) this;
    }

    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return (T) this;
    }

    // Stand-in: the dispatcher's walk. The first child the source may use that reads the next word goes on.
    public int run(StringReader reader, S source, Map<String, Object> values) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // Children are tried in the order then added them, whereas brigadier tries a literal
        // matching the next word before any argument.
        for (ArgumentBuilder<S, ?> child : arguments) {
            reader.setCursor(start);
            try {
                if (!child.requirement.test(source)) continue;
                if (child.type != null) {
                    values.put(child.name, child.type.parse(reader));
                } else if (!reader.readUnquotedString().equals(child.name)) {
                    continue;
                }
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            if (reader.canRead()) {
                // Any character after the word is skipped as the separator, where brigadier
                // requires a space.
                reader.skip();
                return child.run(reader, source, values);
            }
            if (child.command != null) return child.command.run(new CommandContext<>(source, values));
            break;
        }
        throw error != null ? error : new CommandSyntaxException("command.unknown.command");
    }
}
