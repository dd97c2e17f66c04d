// Stand-in for the CraftEngine API (net.momirealms.craftengine.bukkit.item.BukkitItemDefinition): builds an item.
package net.momirealms.craftengine.bukkit.item;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInItemPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One CraftEngine item, which builds stacks of itself. */
public record BukkitItemDefinition(@NotNull String id) {

    /** @return a new stack of the item, or {@code null} when it has left the registry */
    public @Nullable ItemStack buildBukkitItem(@Nullable Player player) {
        return StandInItemPlugin.create("CraftEngine", id);
    }
}
