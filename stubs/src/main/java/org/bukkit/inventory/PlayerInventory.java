// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): a player's own inventory.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player's inventory: 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand. */
public interface PlayerInventory extends Inventory {

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    /** The held stack; an air stack when the hand is empty. */
    @NotNull ItemStack getItemInMainHand();

    void setItemInMainHand(@Nullable ItemStack item);
}
