// Stand-in for the Bukkit API (org.bukkit.configuration.MemoryConfiguration): a configuration kept in memory.
package org.bukkit.configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A {@link Configuration} in memory, with optional defaults. */
public class MemoryConfiguration extends MemorySection implements Configuration {

    private @Nullable Configuration defaults;
    private final ConfigurationOptions options = new ConfigurationOptions();

    @Override
    public void setDefaults(@NotNull Configuration defaults) {
        // A null defaults is stored here, unlike Bukkit's MemoryConfiguration, which throws
        // IllegalArgumentException for it.
        this.defaults = defaults;
    }

    @Override
    public @Nullable Configuration getDefaults() {
        return defaults;
    }

    @Override
    public @NotNull ConfigurationOptions options() {
        return options;
    }
}
