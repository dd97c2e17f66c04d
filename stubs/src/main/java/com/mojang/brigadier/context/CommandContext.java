// Stand-in for Mojang's Brigadier (com.mojang.brigadier.context.CommandContext): a parsed command line.
package com.mojang.brigadier.context;

import java.util.Map;

/** The result of parsing a command line: who runs it and the argument values read so far. */
public class CommandContext<S> {

    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        return clazz.cast(arguments.get(name));
    }
}
