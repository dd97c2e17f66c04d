// Stand-in for the Bukkit API (org.bukkit.plugin.Plugin): a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import org.bukkit.Server;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A plugin: its name, data folder, bundled resources, logger and lifecycle handlers. */
public interface Plugin extends LifecycleEventOwner {

    @NotNull String getName();

    /** plugins/&lt;name&gt;/. */
    @NotNull File getDataFolder();

    /** A file bundled in the plugin jar, or {@code null} when there is none. */
    @Nullable InputStream getResource(@NotNull String filename);

    /** Copies a bundled file into the data folder, keeping an existing copy unless {@code replace}. */
    void saveResource(@NotNull String resourcePath, boolean replace);

    @NotNull Logger getLogger();

    @NotNull Server getServer();

    boolean isEnabled();

    @NotNull LifecycleEventManager<Plugin> getLifecycleManager();
}
