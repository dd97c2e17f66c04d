// Stand-in for the Bukkit API (org.bukkit.command.CommandMap): the server's command labels.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Command labels to commands, including the server's brigadier commands. */
public interface CommandMap {

    /**
     * Registers the command under {@code fallbackPrefix:label}, and under {@code label} when that is free.
     *
     * @return whether the plain label now points at the command
     */
    boolean register(@NotNull String label, @NotNull String fallbackPrefix, @NotNull Command command);

    @Nullable Command getCommand(@NotNull String label);
}
