// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): a player's open window.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An open window: a top inventory over the player's inventory. Raw slots number the top inventory's slots first,
 * then the player's main inventory (slots 9-35), then the hotbar (0-8).
 */
public interface InventoryView {

    /** The raw slot of a click outside the window. */
    int OUTSIDE = -999;

    @NotNull Inventory getTopInventory();

    @NotNull HumanEntity getPlayer();

    /** The stack at the raw slot, or {@code null} when the slot is empty. */
    @Nullable ItemStack getItem(int slot);

    void setItem(int slot, @Nullable ItemStack item);

    /** The inventory the raw slot belongs to, or {@code null} for a slot outside the window. */
    @Nullable Inventory getInventory(int rawSlot);

    @NotNull Component title();
}
