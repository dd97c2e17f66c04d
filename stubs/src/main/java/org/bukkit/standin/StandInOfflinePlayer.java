// Stand-in for Bukkit's offline player: a player id the server may know a name for.
package org.bukkit.standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player by id; the name is the last one the server saw, or null for a player it never saw. */
final class StandInOfflinePlayer implements OfflinePlayer {

    private final UUID id;
    private final @Nullable String name;

    StandInOfflinePlayer(@NotNull UUID id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public @NotNull UUID getUniqueId() {
        return id;
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return StandInServer.get().getPlayer(id) != null;
    }
}
