// Stand-in for the Bukkit command map (org.bukkit.command.SimpleCommandMap): Bukkit commands by label.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Labels registered as Bukkit {@link Command}s, over the server's brigadier commands: looking up a brigadier
 * label (or one of its aliases) gives one {@link BrigadierCommand} per command, the same object each time, as
 * Paper exposes brigadier commands in its command map.
 */
public final class StandInCommandMap implements CommandMap {

    private final StandInServer server;
    /** Labels registered through {@link #register}, with and without their fallback prefix. */
    final Map<String, Command> known = new ConcurrentHashMap<>();
    private final Map<String, BrigadierCommand> wrappers = new ConcurrentHashMap<>();

    StandInCommandMap(@NotNull StandInServer server) {
        this.server = server;
    }

    @Override
    public boolean register(@NotNull String label, @NotNull String fallbackPrefix, @NotNull Command command) {
        String lower = label.toLowerCase(Locale.ROOT);
        known.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + lower, command);
        if (known.containsKey(lower) || server.brigadierLabels.containsKey(lower)) {
            return false;
        }
        known.put(lower, command);
        return true;
    }

    @Override
    public @Nullable Command getCommand(@NotNull String label) {
        String lower = label.toLowerCase(Locale.ROOT);
        String main = server.brigadierLabels.get(lower);
        if (known.containsKey(lower) || main == null) {
            return known.get(lower);
        }
        List<String> aliases = new ArrayList<>();
        server.brigadierLabels.forEach((alias, command) -> {
            if (command.equals(main) && !alias.equals(main)) {
                aliases.add(alias);
            }
        });
        return wrappers.computeIfAbsent(main, BrigadierCommand::new).setAliases(aliases);
    }

    /** A brigadier command seen as a Bukkit command: running it runs the brigadier command line. */
    final class BrigadierCommand extends Command {

        BrigadierCommand(@NotNull String name) {
            super(name);
        }

        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
            server.commands.execute(sender, args.length == 0 ? getName() : getName() + " " + String.join(" ", args));
            return true;
        }
    }
}
