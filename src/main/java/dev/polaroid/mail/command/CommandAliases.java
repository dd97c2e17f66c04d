package dev.polaroid.mail.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Registers the configured aliases as extra top-level labels of the live {@code /mail} command.
 *
 * <p>The alias is registered on Bukkit's {@link CommandMap} pointing at the same {@code /mail}
 * instance. Names {@code /mail} already carries are skipped. A name that another command already
 * answers to is never overwritten; it is logged and left alone.
 *
 * <p>When at least one alias was added, every online player gets their command list resent so the
 * new aliases also tab-complete.
 */
public final class CommandAliases {

    /**
     * Label looked up in the command map and refused as an alias of itself, compared
     * case-insensitively.
     */
    private static final String COMMAND = "mail";

    private CommandAliases() {
    }

    /**
     * Registers every usable alias and returns the ones that actually took effect, so the caller
     * can report them.
     */
    public static @NotNull List<String> apply(@NotNull Plugin plugin, @NotNull List<String> aliases) {
        List<String> added = new ArrayList<>();
        // Returns a fresh empty list, so callers can always treat the result as the list of added
        // names.
        if (aliases.isEmpty()) return added;

        CommandMap map = plugin.getServer().getCommandMap();
        Command mail = map.getCommand(COMMAND);
        // Without the live command there is nothing to point aliases at, so none are registered
        // now.
        if (mail == null) {
            plugin.getLogger().warning("Could not find the /" + COMMAND + " command to alias; aliases will apply on the next restart.");
            return added;
        }

        // Names /mail already carries are skipped rather than re-added.
        Set<String> taken = new HashSet<>(mail.getAliases());
        // Fallback namespace for register; each alias also becomes reachable as "<plugin
        // name>:<alias>".
        String prefix = plugin.getName().toLowerCase(Locale.ROOT);

        for (String alias : aliases) {
            // The set holds /mail's own aliases exactly as declared, so those names are never
            // registered twice.
            if (alias.equalsIgnoreCase(COMMAND) || taken.contains(alias)) continue;

            Command clash = map.getCommand(alias);
            if (clash != null) {
                if (clash != mail) {
                    plugin.getLogger().warning("Skipping alias '" + alias
                            + "': another command already answers to it.");
                }
                // Already routed somewhere: either to /mail itself or to a command we must not rebind.
                continue;
            }

            // Bukkit's register returns false when the plain label was not claimed and only the
            // prefixed form took effect; such aliases are not reported as added.
            if (map.register(alias, prefix, mail)) added.add(alias);
        }

        // Nothing new was registered, so the command lists players already have stay valid.
        if (added.isEmpty()) return added;

        // Completions have to be re-sent or the alias runs but never tab-completes.
        for (Player online : plugin.getServer().getOnlinePlayers()) online.updateCommands();
        return added;
    }
}
