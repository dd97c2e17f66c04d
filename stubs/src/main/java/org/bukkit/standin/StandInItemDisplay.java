// Stand-in for Bukkit's item display entity.
package org.bukkit.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ItemDisplay;
import org.jetbrains.annotations.NotNull;

/** A floating item display, e.g. the base entity a model rides on. */
public final class StandInItemDisplay extends StandInDisplay implements ItemDisplay {

    StandInItemDisplay(@NotNull StandInWorld world, @NotNull Location location, @NotNull UUID id) {
        super(world, location, id);
    }

    @Override
    protected @NotNull String typeName() {
        return "item_display";
    }

    @Override
    protected @NotNull String content() {
        return "";
    }
}
