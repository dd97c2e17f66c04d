// Stand-in for the Bukkit API (org.bukkit.event.block.BlockEvent): an event about a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/** A cancellable event about one block and the player acting on it. */
public abstract class BlockEvent extends Event implements Cancellable {

    private final Block block;
    private final Player player;
    private boolean cancelled;

    protected BlockEvent(@NotNull Block block, @NotNull Player player) {
        this.block = block;
        this.player = player;
    }

    public final @NotNull Block getBlock() {
        return block;
    }

    public @NotNull Player getPlayer() {
        return player;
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
