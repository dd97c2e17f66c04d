// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): a configuration in YAML, read with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.MemoryConfiguration;
import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration read from YAML; nested mappings become sections. */
public class YamlConfiguration extends MemoryConfiguration {

    /** Reads a file; never throws. A missing file gives an empty configuration, an unreadable one is logged. */
    public static @NotNull YamlConfiguration loadConfiguration(@NotNull File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (NoSuchFileException missing) {
            return new YamlConfiguration();
        } catch (IOException exception) {
            logger().log(Level.SEVERE, "Cannot load " + file, exception);
            return new YamlConfiguration();
        }
    }

    /** Reads YAML text; never throws. Unreadable text is logged and gives an empty configuration. */
    public static @NotNull YamlConfiguration loadConfiguration(@NotNull Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (new Yaml(new SafeConstructor(new LoaderOptions())).load(reader) instanceof Map<?, ?> values) {
                config.fill(values);
            }
        } catch (YAMLException exception) {
            logger().log(Level.SEVERE, "Cannot load configuration", exception);
        }
        return config;
    }

    private static Logger logger() {
        try {
            return Bukkit.getLogger();
        } catch (IllegalStateException noServer) {
            return Logger.getLogger("Minecraft");
        }
    }
}
