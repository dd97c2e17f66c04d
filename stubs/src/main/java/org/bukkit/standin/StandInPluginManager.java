// Stand-in for the Bukkit plugin manager: loads, enables and disables plugins and dispatches events.
package org.bukkit.standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Stream;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

/**
 * The plugins of the stand-in server and their event handlers. Events go to every {@link EventHandler} method
 * whose parameter type is the event's class or a supertype of it, ordered by priority (then by registration),
 * skipping {@code ignoreCancelled} handlers for a cancelled event.
 */
public final class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
    private final List<JavaPlugin> enableOrder = new ArrayList<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();
    private volatile List<Handler> handlers = List.of();

    StandInPluginManager(@NotNull StandInServer server) {
        this.server = server;
    }

    /**
     * Loads a plugin jar or class directory as a server does: reads its plugin.yml (name, main, version,
     * author/authors, permission defaults), creates the main class in a class loader over it, gives it the data
     * folder {@code pluginsFolder/<name>} and calls onLoad. The plugin is not enabled yet.
     */
    @NotNull JavaPlugin loadPlugin(@NotNull Path jarOrDirectory, @NotNull Path pluginsFolder,
            @NotNull ClassLoader parent) throws IOException {
        Map<?, ?> description = description(jarOrDirectory);
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrDirectory.toUri().toURL()}, parent);
        loaders.add(loader);
        String name = String.valueOf(description.get("name"));
        List<String> authors = new ArrayList<>();
        if (description.get("author") != null) {
            authors.add(String.valueOf(description.get("author")));
        }
        if (description.get("authors") instanceof List<?> list) {
            list.forEach(author -> authors.add(String.valueOf(author)));
        }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((permission, settings) -> server.permissionDefaults.put(
                    String.valueOf(permission).toLowerCase(Locale.ROOT),
                    settings instanceof Map<?, ?> map && map.get("default") != null
                            ? String.valueOf(map.get("default")) : "op"));
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot create the main class of " + name, ex);
        }
        plugin.init(name, String.valueOf(description.get("version")), authors,
                pluginsFolder.resolve(name).toFile(), loader);
        plugins.put(name, plugin);
        plugin.getLogger().info("Loading server plugin " + plugin.getPluginMeta().getDisplayName());
        plugin.onLoad();
        return plugin;
    }

    /**
     * Loads and enables the plugin jars in {@code folder} as a server does on start: each one after the plugins
     * named in its {@code depend}, in a class loader that sees their classes. One that depends on a plugin that
     * is not there is skipped with a warning.
     */
    void loadFolder(@NotNull Path folder, @NotNull ClassLoader parent) throws IOException {
        Map<Path, List<String>> waiting = new LinkedHashMap<>();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                for (Path jar : files.filter(file -> file.toString().endsWith(".jar")).sorted().toList()) {
                    waiting.put(jar, description(jar).get("depend") instanceof List<?> depend
                            ? depend.stream().map(String::valueOf).toList() : List.of());
                }
            }
        }
        for (boolean loaded = true; loaded; ) {
            loaded = false;
            for (Iterator<Map.Entry<Path, List<String>>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Path, List<String>> entry = it.next();
                if (plugins.keySet().containsAll(entry.getValue())) {
                    it.remove();
                    loaded = true;
                    List<ClassLoader> dependencies = entry.getValue().stream()
                            .map(name -> plugins.get(name).getClass().getClassLoader()).toList();
                    enablePlugin(loadPlugin(entry.getKey(), folder, new DependencyLoader(parent, dependencies)));
                }
            }
        }
        waiting.forEach((jar, depend) -> server.getLogger().warning("Could not load '" + jar + "': unknown dependency "
                + depend.stream().filter(name -> !plugins.containsKey(name)).toList()));
    }

    /** Reads the plugin.yml of a plugin jar or class directory. */
    private static @NotNull Map<?, ?> description(@NotNull Path jarOrDirectory) throws IOException {
        try (URLClassLoader probe = new URLClassLoader(new URL[] {jarOrDirectory.toUri().toURL()}, null)) {
            URL descriptionFile = probe.findResource("plugin.yml");
            if (descriptionFile == null) {
                throw new IllegalArgumentException(jarOrDirectory + " has no plugin.yml");
            }
            try (InputStream in = descriptionFile.openStream()) {
                return new Yaml().load(in);
            }
        }
    }

    /** Adds a plugin that ships with the server (one of the stand-in plugins) and calls its onLoad. */
    void addBuiltIn(@NotNull JavaPlugin plugin, @NotNull String name, @NotNull String version,
            @NotNull Path pluginsFolder) {
        plugin.init(name, version, List.of(), pluginsFolder.resolve(name).toFile(), plugin.getClass().getClassLoader());
        plugins.put(name, plugin);
        plugin.onLoad();
    }

    @Override
    public @Nullable Plugin getPlugin(@NotNull String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(@NotNull String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Enables the plugin, then runs its COMMANDS handlers; a failing onEnable disables it. */
    void enablePlugin(@NotNull JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getPluginMeta().getDisplayName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable thrown) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getPluginMeta().getDisplayName() + " (Is it up to date?)", thrown);
            disablePlugin(plugin);
            return;
        }
        if (plugin.isEnabled()) {
            synchronized (enableOrder) {
                enableOrder.add(plugin);
            }
            server.fireCommands(plugin);
        }
    }

    /** Disables the plugin as Bukkit does: onDisable, then its tasks and listeners go. */
    @Override
    public void disablePlugin(@NotNull Plugin plugin) {
        JavaPlugin java = (JavaPlugin) plugin;
        if (java.isEnabled()) {
            java.getLogger().info("Disabling " + plugin.getPluginMeta().getDisplayName());
            try {
                java.setEnabled(false);
            } catch (Throwable thrown) {
                java.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                        + plugin.getPluginMeta().getDisplayName(), thrown);
            }
        }
        server.getScheduler().cancelTasks(plugin);
        synchronized (this) {
            handlers = handlers.stream().filter(handler -> handler.plugin != plugin).toList();
        }
        synchronized (enableOrder) {
            enableOrder.remove(java);
        }
    }

    /** Disables every plugin, the last enabled first, and closes the class loaders of the loaded ones. */
    void disableAll() {
        List<JavaPlugin> order;
        synchronized (enableOrder) {
            order = new ArrayList<>(enableOrder);
        }
        for (int i = order.size() - 1; i >= 0; i--) {
            disablePlugin(order.get(i));
        }
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // The jar stays open until exit.
            }
        }
    }

    @Override
    public void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin) {
        List<Method> methods = new ArrayList<>(Arrays.asList(listener.getClass().getDeclaredMethods()));
        methods.sort(Comparator.comparing(Method::getName));
        List<Handler> found = new ArrayList<>();
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                method.setAccessible(true);
                found.add(new Handler(plugin, listener, method, annotation));
            }
        }
        synchronized (this) {
            List<Handler> all = new ArrayList<>(handlers);
            all.addAll(found);
            all.sort(Comparator.comparing(handler -> handler.annotation.priority()));
            handlers = List.copyOf(all);
        }
    }

    @Override
    public void callEvent(@NotNull Event event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event) || !handler.plugin.isEnabled()
                    || handler.annotation.ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException ex) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to "
                        + handler.plugin.getPluginMeta().getDisplayName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Finds a class in the server's class loader, then in those of the plugins a plugin depends on. */
    private static final class DependencyLoader extends ClassLoader {

        private final List<ClassLoader> dependencies;

        DependencyLoader(@NotNull ClassLoader parent, @NotNull List<ClassLoader> dependencies) {
            super(parent);
            this.dependencies = dependencies;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            for (ClassLoader dependency : dependencies) {
                try {
                    return dependency.loadClass(name);
                } catch (ClassNotFoundException ignored) {
                    // Not in this one.
                }
            }
            throw new ClassNotFoundException(name);
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }
}
