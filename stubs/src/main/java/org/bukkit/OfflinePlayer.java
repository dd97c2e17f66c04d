// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): a player known by id, online or not.
package org.bukkit;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player who may or may not be online. */
public interface OfflinePlayer {

    @NotNull UUID getUniqueId();

    /** The last known name, or {@code null} when the server never saw this player. */
    @Nullable String getName();

    boolean isOnline();
}
