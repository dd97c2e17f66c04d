// Stand-in for the Oraxen API (io.th0rgal.oraxen.api.OraxenItems): looks items up in Oraxen's registry.
package io.th0rgal.oraxen.api;

import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInItemPlugin;
import org.jetbrains.annotations.Nullable;

/** Oraxen's item lookups. */
public final class OraxenItems {

    private OraxenItems() {
    }

    public static @Nullable String getIdByItem(@Nullable ItemStack item) {
        return StandInItemPlugin.idOf("Oraxen", item);
    }

    public static @Nullable ItemBuilder getItemById(@Nullable String id) {
        ItemStack item = StandInItemPlugin.create("Oraxen", id);
        return item == null ? null : new ItemBuilder(item);
    }
}
