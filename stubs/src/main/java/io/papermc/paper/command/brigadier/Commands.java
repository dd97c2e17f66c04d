// Stand-in for the Paper API (io.papermc.paper.command.brigadier.Commands): the Brigadier command registrar.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.plugin.lifecycle.event.registrar.Registrar;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Registers Brigadier commands with the server; handed out by the {@code COMMANDS} lifecycle event. */
public interface Commands extends Registrar {

    static @NotNull LiteralArgumentBuilder<CommandSourceStack> literal(@NotNull String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    static <T> @NotNull RequiredArgumentBuilder<CommandSourceStack, T> argument(@NotNull String name,
                                                                               @NotNull ArgumentType<T> argumentType) {
        return RequiredArgumentBuilder.argument(name, argumentType);
    }

    /** Registers a command under its literal and each alias not taken by another command; returns those labels. */
    @NotNull Set<String> register(@NotNull LiteralCommandNode<CommandSourceStack> node, @Nullable String description,
                                  @NotNull Collection<String> aliases);
}
