// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): a player-like entity with inventories.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A human: an inventory, an open inventory view and the stack on the cursor. */
public interface HumanEntity extends Entity, InventoryHolder {

    @Override
    @NotNull PlayerInventory getInventory();

    /** The open view; the player's own inventory view when no other is open. */
    @NotNull InventoryView getOpenInventory();

    /** Closes any open view, then opens the inventory. */
    @Nullable InventoryView openInventory(@NotNull Inventory inventory);

    void closeInventory();

    /** The stack on the cursor (AIR when none). */
    @NotNull ItemStack getItemOnCursor();

    void setItemOnCursor(@Nullable ItemStack item);

    @NotNull GameMode getGameMode();
}
