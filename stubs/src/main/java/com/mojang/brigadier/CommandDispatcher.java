// Stand-in for Mojang's Brigadier (com.mojang.brigadier.CommandDispatcher): parses, runs and completes commands.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * A command tree that runs and completes command lines. Words are separated by single spaces; at each node the
 * literal spelled by the next word is tried if there is one, else every argument child; nodes whose requirement
 * fails for the source are skipped.
 */
public class CommandDispatcher<S> {

    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command";
    private static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    private static final String TRAILING_DATA = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} (no leading slash) and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, input, 0, source, Map.of());
        if (parse.cursor() < input.length()) {
            throw parse.errors().size() == 1 ? parse.errors().get(0)
                    : new CommandSyntaxException(UNKNOWN_ARGUMENT, input, parse.cursor());
        }
        Command<S> command = parse.node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, input, input.length());
        }
        return command.run(new CommandContext<>(source, parse.arguments()));
    }

    /** Completes the word (or greedy argument) the partial {@code input} ends with. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<Suggestions> all = new ArrayList<>();
        collectSuggestions(root, input, 0, source, Map.of(), all);
        return CompletableFuture.completedFuture(Suggestions.merge(input, all));
    }

    /** How far a command line got: the last node matched, the values read, where and why reading stopped. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor,
                            List<CommandSyntaxException> errors) {
    }

    /** Parses the children of {@code node} from {@code start}, keeping the parse that read the most input. */
    private Parse<S> parseNodes(CommandNode<S> node, String input, int start, S source, Map<String, Object> args) {
        Parse<S> best = null;
        List<CommandSyntaxException> errors = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(readerAt(input, start))) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = readerAt(input, start);
            Map<String, Object> childArgs = new HashMap<>(args);
            child.parse(reader, childArgs);
            if (reader.canRead() && reader.peek() != ' ') {
                errors.add(new CommandSyntaxException(TRAILING_DATA, input, reader.getCursor()));
                continue;
            }
            Parse<S> result = new Parse<>(child, childArgs, reader.getCursor(), List.of());
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, input, reader.getCursor(), source, childArgs);
            }
            if (best == null || result.cursor() > best.cursor()) {
                best = result;
            }
        }
        return best != null ? best : new Parse<>(node, args, start, errors);
    }

    /**
     * Follows every child that reads a word from {@code start} followed by a space; where none does, asks the
     * children of {@code node} to complete the text from {@code start} on.
     */
    private void collectSuggestions(CommandNode<S> node, String input, int start, S source, Map<String, Object> args,
                                    List<Suggestions> out) {
        boolean descended = false;
        for (CommandNode<S> child : node.getRelevantNodes(readerAt(input, start))) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = readerAt(input, start);
            Map<String, Object> childArgs = new HashMap<>(args);
            child.parse(reader, childArgs);
            if (reader.canRead() && reader.peek() == ' ') {
                reader.skip();
                collectSuggestions(child, input, reader.getCursor(), source, childArgs, out);
                descended = true;
            }
        }
        if (descended) {
            return;
        }
        CommandContext<S> context = new CommandContext<>(source, args);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                out.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join());
            }
        }
    }

    private static StringReader readerAt(String input, int cursor) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }
}
