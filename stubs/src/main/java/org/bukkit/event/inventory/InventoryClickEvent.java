// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): a click in an inventory view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Fired before a click in a view moves anything; raw slots number the top inventory first. */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final ClickType click;
    private final InventoryAction action;
    private final int rawSlot;

    public InventoryClickEvent(@NotNull InventoryView view, int rawSlot, @NotNull ClickType click,
            @NotNull InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The inventory that was clicked, or {@code null} for a click outside the window. */
    public @Nullable Inventory getClickedInventory() {
        return transaction.getInventory(rawSlot);
    }

    public @NotNull InventoryAction getAction() {
        return action;
    }

    /** The stack in the clicked slot, or {@code null} when it is empty. */
    public @Nullable ItemStack getCurrentItem() {
        return rawSlot < 0 ? null : transaction.getItem(rawSlot);
    }

    /** Replaces the stack in the clicked slot at once. */
    public void setCurrentItem(@Nullable ItemStack stack) {
        if (rawSlot >= 0) {
            transaction.setItem(rawSlot, stack);
        }
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }
}
