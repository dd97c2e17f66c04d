// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): plugins and event dispatch.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Looks up and disables plugins, and passes events to their listeners. */
public interface PluginManager {

    @Nullable Plugin getPlugin(@NotNull String name);

    /** Whether a plugin with that exact (case-sensitive) name is enabled. */
    boolean isPluginEnabled(@NotNull String name);

    void disablePlugin(@NotNull Plugin plugin);

    /** Registers every {@link org.bukkit.event.EventHandler} method of the listener for the plugin. */
    void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin);

    /** Passes the event to the matching handlers, in priority order. */
    void callEvent(@NotNull Event event);
}
