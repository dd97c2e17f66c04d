// Stand-in for Paper's Brigadier command registrar: runs and completes the registered commands for a sender.
package org.bukkit.standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server's Brigadier commands, each under its literal and under each free alias (a copy of its node);
 * registering a literal again replaces the command and its old aliases.
 */
public final class StandInCommands implements Commands {

    /** Node by label, aliases included. */
    private final Map<String, LiteralCommandNode<CommandSourceStack>> nodes = new LinkedHashMap<>();
    /** Main label by label. */
    private final Map<String, String> owners = new HashMap<>();
    private CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private record Source(CommandSender sender) implements CommandSourceStack {

        @Override
        public @NotNull CommandSender getSender() {
            return sender;
        }
    }

    @Override
    public synchronized @NotNull Set<String> register(@NotNull LiteralCommandNode<CommandSourceStack> node,
                                                      @Nullable String description,
                                                      @NotNull Collection<String> aliases) {
        String main = node.getLiteral();
        nodes.keySet().removeIf(label -> main.equals(owners.get(label)));
        owners.values().removeIf(main::equals);
        nodes.put(main, node);
        owners.put(main, main);
        Set<String> registered = new LinkedHashSet<>(List.of(main));
        for (String alias : aliases) {
            if (!alias.contains(" ") && !owners.containsKey(alias)) {
                nodes.put(alias, copy(node, alias));
                owners.put(alias, main);
                registered.add(alias);
            }
        }
        dispatcher = new CommandDispatcher<>();
        nodes.values().forEach(dispatcher.getRoot()::addChild);
        return registered;
    }

    public synchronized boolean has(@NotNull String label) {
        return nodes.containsKey(label);
    }

    /**
     * Runs a command line (a leading slash is ignored). An unknown command, or one naming a command or subcommand
     * the sender may not use, answers {@code Unknown or incomplete command: <line>}; other syntax errors answer
     * Brigadier's {@code ... at position N: ...<--[HERE]}.
     *
     * @return the command's result, 0 when it did not run
     */
    public int execute(@NotNull CommandSender sender, @NotNull String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        CommandSourceStack source = new Source(sender);
        CommandNode<CommandSourceStack> command;
        CommandDispatcher<CommandSourceStack> current;
        synchronized (this) {
            command = nodes.get(input.split(" ", 2)[0]);
            current = dispatcher;
        }
        if (command == null || !permitted(command, input, source)) {
            sender.sendMessage(Component.text("Unknown or incomplete command: " + input, NamedTextColor.RED));
            return 0;
        }
        try {
            return current.execute(input, source);
        } catch (CommandSyntaxException e) {
            sender.sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
            return 0;
        }
    }

    /**
     * Completes the last word of a partial command line (a leading slash is ignored). A completion of a greedy
     * argument spanning several words is given from the last word on.
     */
    public @NotNull List<String> suggest(@NotNull CommandSender sender, @NotNull String partialLine) {
        String input = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        CommandDispatcher<CommandSourceStack> current;
        synchronized (this) {
            current = dispatcher;
        }
        int wordStart = input.lastIndexOf(' ') + 1;
        Suggestions suggestions = current.getCompletionSuggestions(input, new Source(sender)).join();
        Set<String> completions = new LinkedHashSet<>();
        for (String text : suggestions.getList()) {
            String completed = input.substring(0, suggestions.getStart()) + text;
            completions.add(completed.startsWith(input.substring(0, wordStart)) ? completed.substring(wordStart) : text);
        }
        return new ArrayList<>(completions);
    }

    /** Whether the sender may use the command and every literal of the line that names a subcommand. */
    private static boolean permitted(CommandNode<CommandSourceStack> command, String input, CommandSourceStack source) {
        CommandNode<CommandSourceStack> node = command;
        String[] words = input.split(" ", -1);
        for (int i = 1; node != null && node.canUse(source); i++) {
            if (i == words.length) {
                return true;
            }
            node = node.getChild(words[i]) instanceof LiteralCommandNode<CommandSourceStack> literal ? literal : null;
        }
        return node == null;
    }

    private static LiteralCommandNode<CommandSourceStack> copy(LiteralCommandNode<CommandSourceStack> node,
                                                               String label) {
        LiteralCommandNode<CommandSourceStack> alias = new LiteralCommandNode<>(label, node.getCommand(),
                node.getRequirement());
        node.getChildren().forEach(alias::addChild);
        return alias;
    }
}
