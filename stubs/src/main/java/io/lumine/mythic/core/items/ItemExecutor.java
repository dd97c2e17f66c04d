// Stand-in for the MythicMobs API (io.lumine.mythic.core.items.ItemExecutor): the Mythic item manager.
package io.lumine.mythic.core.items;

import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInItemPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** MythicMobs' item manager. */
public final class ItemExecutor {

    public @Nullable String getMythicTypeFromItem(@Nullable ItemStack item) {
        return StandInItemPlugin.idOf("MythicMobs", item);
    }

    public @Nullable ItemStack getItemStack(@NotNull String type) {
        return StandInItemPlugin.create("MythicMobs", type);
    }
}
