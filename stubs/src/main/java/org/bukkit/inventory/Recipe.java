// Stand-in for the Bukkit API (org.bukkit.inventory.Recipe): a crafting recipe.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;

/** A recipe: something that makes a result. */
public interface Recipe {

    @NotNull ItemStack getResult();
}
