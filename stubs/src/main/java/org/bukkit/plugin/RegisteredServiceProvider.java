// Stand-in for the Bukkit API (org.bukkit.plugin.RegisteredServiceProvider): one registered service provider.
package org.bukkit.plugin;

import org.jetbrains.annotations.NotNull;

/** A provider of a service; ordered highest priority first. */
public class RegisteredServiceProvider<T> implements Comparable<RegisteredServiceProvider<?>> {

    private final T provider;
    private final ServicePriority priority;

    /**
     * Unlike Bukkit, whose constructor also takes the service class and the owning plugin, this
     * stub keeps only the provider and its priority.
     */
    public RegisteredServiceProvider(@NotNull T provider, @NotNull ServicePriority priority) {
        this.provider = provider;
        this.priority = priority;
    }

    public @NotNull T getProvider() {
        return provider;
    }

    @Override
    public int compareTo(@NotNull RegisteredServiceProvider<?> other) {
        return other.priority.compareTo(priority);
    }
}
