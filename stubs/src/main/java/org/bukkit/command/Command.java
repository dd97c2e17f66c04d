// Stand-in for the Bukkit API (org.bukkit.command.Command): a command in the command map.
package org.bukkit.command;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A named command with aliases that the command map can run. */
public abstract class Command {

    private final String name;
    private List<String> aliases = List.of();

    protected Command(@NotNull String name) {
        this.name = name;
    }

    /** Runs the command; {@code label} is the alias that was typed. */
    public abstract boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args);

    public @NotNull String getName() {
        return name;
    }

    public @NotNull List<String> getAliases() {
        return aliases;
    }

    public @NotNull Command setAliases(@NotNull List<String> aliases) {
        this.aliases = List.copyOf(aliases);
        return this;
    }
}
