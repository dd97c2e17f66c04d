// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent): a cursor drag over slots.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

/** Fired before a drag spreads the cursor stack over several raw slots. */
public class InventoryDragEvent extends InventoryInteractEvent {

    private final Set<Integer> rawSlots;

    public InventoryDragEvent(@NotNull InventoryView view, @NotNull Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = Set.copyOf(rawSlots);
    }

    public @NotNull Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
