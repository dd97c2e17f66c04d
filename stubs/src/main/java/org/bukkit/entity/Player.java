// Stand-in for the Bukkit API (org.bukkit.entity.Player): a connected player.
package org.bukkit.entity;

import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** An online player. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    @Override
    @NotNull UUID getUniqueId();

    @Override
    @NotNull String getName();

    @NotNull PlayerProfile getPlayerProfile();

    void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch);

    /** Resends the command tree to the client. */
    void updateCommands();

    /** Shows an entity that is not visible by default to this player. */
    void showEntity(@NotNull Plugin plugin, @NotNull Entity entity);
}
