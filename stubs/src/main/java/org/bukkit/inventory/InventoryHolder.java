// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder): something that owns an inventory.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;

/** The owner of an inventory: a player, a container block, or a plugin's menu. */
public interface InventoryHolder {

    @NotNull Inventory getInventory();
}
