// Stand-in for the Bukkit API (org.bukkit.event.block.BlockPlaceEvent): a player placed a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Fired after a block was set by a player; cancelling puts the old block back and keeps the item. */
public class BlockPlaceEvent extends BlockEvent {

    private final ItemStack itemInHand;

    public BlockPlaceEvent(@NotNull Block placedBlock, @NotNull ItemStack itemInHand, @NotNull Player thePlayer) {
        super(placedBlock, thePlayer);
        this.itemInHand = itemInHand;
    }

    public @NotNull Block getBlockPlaced() {
        return getBlock();
    }

    /** The stack the block was placed from. */
    public @NotNull ItemStack getItemInHand() {
        return itemInHand;
    }
}
