// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): whoever runs a command.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.NotNull;

/** A command sender: an adventure audience with permissions. */
public interface CommandSender extends Audience, Permissible {

    @NotNull String getName();
}
