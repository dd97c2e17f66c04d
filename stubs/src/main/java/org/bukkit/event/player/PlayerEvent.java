// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerEvent): an event about a player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/** An event about one player. */
public abstract class PlayerEvent extends Event {

    protected final Player player;

    protected PlayerEvent(@NotNull Player who) {
        this.player = who;
    }

    public final @NotNull Player getPlayer() {
        return player;
    }
}
