// Stand-in for the Bukkit API (org.bukkit.configuration.Configuration): a root section with defaults.
package org.bukkit.configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The root of a configuration, with an optional configuration of defaults behind it. */
public interface Configuration extends ConfigurationSection {

    void setDefaults(@NotNull Configuration defaults);

    @Nullable Configuration getDefaults();

    @NotNull ConfigurationOptions options();
}
