// Stand-in for the Bukkit API (org.bukkit.entity.Item): an item stack lying in the world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** A dropped item. */
public interface Item extends Entity {

    @NotNull ItemStack getItemStack();
}
