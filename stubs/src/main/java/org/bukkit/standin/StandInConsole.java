// Stand-in for the Bukkit console sender: prints what it is sent as "[console] <plain text>".
package org.bukkit.standin;

import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;
import org.jetbrains.annotations.NotNull;

/** The server console: it holds every permission and prints the messages it gets. */
public final class StandInConsole implements ConsoleCommandSender {

    @Override
    public void sendMessage(@NotNull Component message) {
        StandInServer.out("[console] " + ItemText.plain(message));
    }

    @Override
    public @NotNull String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(@NotNull String name) {
        return true;
    }
}
