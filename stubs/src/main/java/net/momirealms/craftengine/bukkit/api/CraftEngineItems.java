// Stand-in for the CraftEngine API (net.momirealms.craftengine.bukkit.api.CraftEngineItems): item lookups.
package net.momirealms.craftengine.bukkit.api;

import net.momirealms.craftengine.bukkit.item.BukkitItemDefinition;

import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInItemPlugin;
import org.jetbrains.annotations.Nullable;

/** CraftEngine's item lookups. */
public final class CraftEngineItems {

    private CraftEngineItems() {
    }

    public static @Nullable BukkitItemDefinition byId(@Nullable String id) {
        return StandInItemPlugin.create("CraftEngine", id) == null ? null : new BukkitItemDefinition(id);
    }

    public static @Nullable String getCustomItemId(@Nullable ItemStack item) {
        return StandInItemPlugin.idOf("CraftEngine", item);
    }
}
