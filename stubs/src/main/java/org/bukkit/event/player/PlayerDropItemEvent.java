// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerDropItemEvent): a player dropped an item.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.jetbrains.annotations.NotNull;

/** Fired when a player drops an item; cancelling gives it back. */
public class PlayerDropItemEvent extends PlayerEvent implements Cancellable {

    private final Item drop;
    private boolean cancelled;

    public PlayerDropItemEvent(@NotNull Player player, @NotNull Item drop) {
        super(player);
        this.drop = drop;
    }

    public @NotNull Item getItemDrop() {
        return drop;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
