// Stand-in for the HeadDatabase API (me.arcaniax.hdb.api.HeadDatabaseAPI): head lookups.
package me.arcaniax.hdb.api;

import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInItemPlugin;
import org.jetbrains.annotations.Nullable;

/** HeadDatabase's head lookups. */
public class HeadDatabaseAPI {

    public @Nullable ItemStack getItemHead(@Nullable String id) {
        return StandInItemPlugin.create("HeadDatabase", id);
    }

    public @Nullable String getItemID(@Nullable ItemStack item) {
        return StandInItemPlugin.idOf("HeadDatabase", item);
    }
}
