// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerQuitEvent): a player left.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Fired when a player leaves the server, while still listed online. */
public class PlayerQuitEvent extends PlayerEvent {

    /**
     * Unlike Bukkit, whose constructor also takes the quit message, this stub event carries no
     * quit message.
     */
    public PlayerQuitEvent(@NotNull Player who) {
        super(who);
    }
}
