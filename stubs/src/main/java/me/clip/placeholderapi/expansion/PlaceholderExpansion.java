// Stand-in for PlaceholderAPI (me.clip.placeholderapi.expansion.PlaceholderExpansion): a registrable placeholder set.
package me.clip.placeholderapi.expansion;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A set of placeholders {@code %<identifier>_<params>%}, registered with PlaceholderAPI. */
public abstract class PlaceholderExpansion {

    public abstract @NotNull String getIdentifier();

    public abstract @NotNull String getAuthor();

    public abstract @NotNull String getVersion();

    /** @return whether the expansion stays registered over a PlaceholderAPI reload */
    public boolean persist() {
        return false;
    }

    /** @return the value, or {@code null} to leave the placeholder as typed */
    public @Nullable String onRequest(@Nullable OfflinePlayer player, @NotNull String params) {
        return null;
    }

    /** Registers this expansion, replacing one with the same identifier; false when PlaceholderAPI is not enabled. */
    public boolean register() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        if (plugin != null) {
            plugin.expansions().put(getIdentifier().toLowerCase(Locale.ROOT), this);
        }
        return plugin != null;
    }
}
