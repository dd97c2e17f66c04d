// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerJoinEvent): a player joined.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Fired when a player has joined the server. */
public class PlayerJoinEvent extends PlayerEvent {

    /**
     * Unlike Bukkit, whose constructor also takes the join message, this stub event carries no
     * join message.
     */
    public PlayerJoinEvent(@NotNull Player who) {
        super(who);
    }
}
