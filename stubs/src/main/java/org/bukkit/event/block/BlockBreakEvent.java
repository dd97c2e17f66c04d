// Stand-in for the Bukkit API (org.bukkit.event.block.BlockBreakEvent): a player broke a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Fired before a player's break removes a block. */
public class BlockBreakEvent extends BlockEvent {

    private boolean dropItems = true;

    public BlockBreakEvent(@NotNull Block theBlock, @NotNull Player player) {
        super(theBlock, player);
    }

    public boolean isDropItems() {
        return dropItems;
    }

    /** Whether the block drops its item when broken. */
    public void setDropItems(boolean dropItems) {
        this.dropItems = dropItems;
    }
}
