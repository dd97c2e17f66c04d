package dev.polaroid.mail.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One of the plugin's YAML files -- loaded from the data folder, with any
 * key a server admin omitted falling back to the bundled default.
 *
 * <p>Every getter here reads the live {@link YamlConfiguration}, so
 * {@link #reload()} is visible to readers without re-fetching handles.
 */
public class ConfigFile {

    private final Plugin plugin;

    private final String name;

    /**
     * Replaced rather than mutated on each reload, so code that keeps the object returned by
     * yaml() goes on reading the old values.
     */
    private YamlConfiguration yaml;

    /** Loads (and seeds from the bundled default, if missing) the named file. */
    public ConfigFile(@NotNull Plugin plugin, @NotNull String name) {
        this.plugin = plugin;
        this.name = name;
        // reload() is final, so this call from the constructor cannot run a subclass override
        // before that subclass is initialised.
        reload();
    }

    /** Re-reads the file from disk, falling back to the bundled default for missing keys. */
    public final void reload() {
        File target = new File(plugin.getDataFolder(), name);
        if (!target.exists()) {
            // Copies the bundled file only when none exists yet; false keeps an admin's edited
            // file from being overwritten.
            plugin.saveResource(name, false);
        }
        yaml = YamlConfiguration.loadConfiguration(target);

        try (InputStream bundled = plugin.getResource(name)) {
            if (bundled != null) {
                // Defaults come from the jar rather than the disk copy, so keys an admin deleted
                // from the file still resolve.
                yaml.setDefaults(YamlConfiguration.loadConfiguration(
                        new InputStreamReader(bundled, StandardCharsets.UTF_8)));
                // Keeps the defaults as a separate layer instead of copying them into the file's
                // own values.
                yaml.options().copyDefaults(false);
            }
        } catch (IOException exception) {
            // A failure here only logs; the values already loaded from disk stay in place.
            plugin.getLogger().warning("Could not read the bundled " + name
                    + ": " + exception.getMessage());
        }
    }

    public @NotNull YamlConfiguration yaml() {
        return yaml;
    }

    /** A nested {@link ConfigurationSection}, or {@code null} when absent. */
    public @Nullable ConfigurationSection section(@NotNull String path) {
        return yaml.getConfigurationSection(path);
    }

    /** The file name, e.g. {@code "config.yml"}. */
    public @NotNull String name() {
        return name;
    }
}
