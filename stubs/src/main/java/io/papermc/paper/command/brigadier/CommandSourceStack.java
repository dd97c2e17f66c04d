// Stand-in for the Paper API (io.papermc.paper.command.brigadier.CommandSourceStack): who runs a command.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/** The source of a Brigadier command run on the server. */
public interface CommandSourceStack {

    @NotNull CommandSender getSender();
}
