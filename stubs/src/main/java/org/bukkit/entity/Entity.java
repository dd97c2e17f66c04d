// Stand-in for the Bukkit API (org.bukkit.entity.Entity): a thing in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/** An entity: it has an id and a location, and can be removed or hidden. */
public interface Entity {

    @NotNull UUID getUniqueId();

    /** A copy of the entity's location. */
    @NotNull Location getLocation();

    @NotNull World getWorld();

    void remove();

    /** Whether the entity is still in its world. */
    boolean isValid();

    void setPersistent(boolean persistent);

    /** When false, only players it was shown to see the entity. */
    void setVisibleByDefault(boolean visible);
}
