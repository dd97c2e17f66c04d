// Stand-in for the MythicMobs plugin (io.lumine.mythic.bukkit.MythicBukkit), named "MythicMobs".
package io.lumine.mythic.bukkit;

import io.lumine.mythic.core.items.ItemExecutor;

import org.bukkit.standin.StandInItemPlugin;
import org.bukkit.standin.StandInPlugins;
import org.jetbrains.annotations.NotNull;

/** The MythicMobs plugin: an in-memory item registry. */
public final class MythicBukkit extends StandInItemPlugin {

    /** @throws IllegalStateException when MythicMobs is not enabled */
    public static @NotNull MythicBukkit inst() {
        return StandInPlugins.require("MythicMobs", MythicBukkit.class);
    }

    public @NotNull ItemExecutor getItemManager() {
        return new ItemExecutor();
    }
}
