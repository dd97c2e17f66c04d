// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationOptions): settings of a configuration.
package org.bukkit.configuration;

import org.jetbrains.annotations.NotNull;

/** Settings of a configuration. */
public class ConfigurationOptions {

    private boolean copyDefaults;

    /** Whether the defaults' keys count as keys of the configuration. */
    public boolean copyDefaults() {
        return copyDefaults;
    }

    public @NotNull ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
