// Stand-in for the Nexo API (com.nexomc.nexo.api.NexoItems): looks items up in Nexo's registry.
package com.nexomc.nexo.api;

import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInItemPlugin;
import org.jetbrains.annotations.Nullable;

/** Nexo's item lookups. */
public final class NexoItems {

    private NexoItems() {
    }

    public static @Nullable String idFromItem(@Nullable ItemStack item) {
        return StandInItemPlugin.idOf("Nexo", item);
    }

    public static @Nullable ItemBuilder itemFromId(@Nullable String id) {
        ItemStack item = StandInItemPlugin.create("Nexo", id);
        return item == null ? null : new ItemBuilder(item);
    }
}
