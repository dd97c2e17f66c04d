// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryEvent): an event about an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

/** An event about an inventory view. */
public abstract class InventoryEvent extends Event {

    protected final InventoryView transaction;

    protected InventoryEvent(@NotNull InventoryView transaction) {
        this.transaction = transaction;
    }

    /** The top inventory of the view. */
    public @NotNull Inventory getInventory() {
        return transaction.getTopInventory();
    }
}
