// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInLifecycleManager;
import org.bukkit.standin.StandInLogging;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A plugin's main class. The server creates it with a no-argument constructor, then calls
 * {@link #init(String, String, List, File, ClassLoader)} before {@link #onLoad()}.
 */
public abstract class JavaPlugin implements Plugin {

    private String name;
    private String version;
    private List<String> authors;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private final StandInLifecycleManager lifecycle = new StandInLifecycleManager();
    private volatile boolean enabled;

    /** Gives the plugin its identity and folder; called once by the server that loads it. */
    public final void init(@NotNull String name, @NotNull String version, @NotNull List<String> authors,
            @NotNull File dataFolder, @NotNull ClassLoader loader) {
        this.name = name;
        this.version = version;
        this.authors = List.copyOf(authors);
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = StandInLogging.logger(name);
    }

    @Override
    public final @NotNull String getName() {
        return name;
    }

    @Override
    public final @NotNull File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final @NotNull Logger getLogger() {
        return logger;
    }

    @Override
    public final @NotNull Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Sets the enabled flag and runs onEnable or onDisable; the server calls this. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final @NotNull PluginMeta getPluginMeta() {
        return new PluginMeta() {
            @Override
            public @NotNull String getName() {
                return name;
            }

            @Override
            public @NotNull String getVersion() {
                return version;
            }

            @Override
            public @NotNull List<String> getAuthors() {
                return authors;
            }
        };
    }

    @Override
    public final @NotNull StandInLifecycleManager getLifecycleManager() {
        return lifecycle;
    }

    /** Reads the file from the plugin's own jar, without the JVM's jar cache. */
    @Override
    public @Nullable InputStream getResource(@NotNull String filename) {
        URL url = loader instanceof URLClassLoader jar ? jar.findResource(filename) : loader.getResource(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    public void saveResource(@NotNull String resourcePath, boolean replace) {
        File outFile = new File(dataFolder, resourcePath);
        // An existing file is left untouched here with no message, where Bukkit logs a warning
        // that the file already exists.
        if (outFile.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            Files.createDirectories(outFile.getParentFile().toPath());
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            // A failed copy throws UncheckedIOException in this stub, where Bukkit logs the error
            // at SEVERE level and returns normally.
            throw new UncheckedIOException("Could not save " + outFile, ex);
        }
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
