// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerInteractEvent): a player clicked air or a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Fired when a player clicks the air or a block, with the item in the hand that clicked. */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final @Nullable ItemStack item;
    private final @Nullable Block clickedBlock;
    private final @Nullable EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEvent(@NotNull Player who, @NotNull Action action, @Nullable ItemStack item,
            @Nullable Block clickedBlock, @Nullable EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    public @NotNull Action getAction() {
        return action;
    }

    /** The item in the clicking hand, or {@code null} when it is empty. */
    public @Nullable ItemStack getItem() {
        return item;
    }

    public @Nullable Block getClickedBlock() {
        return clickedBlock;
    }

    public @Nullable EquipmentSlot getHand() {
        return hand;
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
