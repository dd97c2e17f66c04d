// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryCloseEvent): a view was closed.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

/** Fired when a player's open view closes. */
public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(@NotNull InventoryView transaction) {
        super(transaction);
    }

    public final @NotNull HumanEntity getPlayer() {
        return transaction.getPlayer();
    }
}
