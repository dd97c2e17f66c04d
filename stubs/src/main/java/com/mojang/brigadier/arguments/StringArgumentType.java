// Stand-in for Mojang's Brigadier (com.mojang.brigadier.arguments.StringArgumentType): word and greedy text arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

import org.jetbrains.annotations.NotNull;

/** A text argument: one word, or everything up to the end of the line. */
public final class StringArgumentType implements ArgumentType<String> {

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static @NotNull StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static @NotNull StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static @NotNull String getString(@NotNull CommandContext<?> context, @NotNull String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        if (!greedy) {
            return reader.readUnquotedString();
        }
        String text = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return text;
    }
}
