// Stand-in for the Bukkit API (org.bukkit.plugin.ServicesManager): services plugins provide to each other.
package org.bukkit.plugin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Registers providers of a service type and hands out the highest-priority one. */
public interface ServicesManager {

    <T> void register(@NotNull Class<T> service, @NotNull T provider, @NotNull Plugin plugin,
            @NotNull ServicePriority priority);

    <T> @Nullable RegisteredServiceProvider<T> getRegistration(@NotNull Class<T> service);
}
