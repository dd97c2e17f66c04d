// Stand-in for the Bukkit API (org.bukkit.Server): an in-memory server for running PolaroidMail without Paper.
package org.bukkit.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The one stand-in server. The host creates it with {@link #start(Path)} on its main thread, enables plugins,
 * and then drives it: players join and quit, commands run, and the scheduler advances. Everything a person would
 * see goes through {@link #out(String)}.
 */
public final class StandInServer implements Server {

    private static final List<String> OUTPUT = new ArrayList<>();
    private static @Nullable StandInServer instance;

    /** Permission name (lowercase) to its plugin.yml default ({@code true}, {@code false}, {@code op}, ...). */
    public final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    final Set<UUID> operators = ConcurrentHashMap.newKeySet();
    /** Brigadier label (a command's name or alias) to the name of its command. */
    final Map<String, String> brigadierLabels = new ConcurrentHashMap<>();
    final StandInCommands commands = new StandInCommands();

    private final Thread mainThread = Thread.currentThread();
    private final Path pluginsFolder;
    private final Logger logger = StandInLogging.logger("Server");
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInConsole console = new StandInConsole();
    private final StandInCommandMap commandMap = new StandInCommandMap(this);
    private final StandInWorld world = new StandInWorld("world");
    private final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = Collections.synchronizedMap(new LinkedHashMap<>());

    private StandInServer(@NotNull Path pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Starts the server on the calling thread, which becomes its main thread, with the world {@code world}. */
    public static @NotNull StandInServer start(@NotNull Path pluginsFolder) {
        instance = new StandInServer(pluginsFolder);
        Bukkit.setServer(instance);
        return instance;
    }

    /** The running server. */
    public static @NotNull StandInServer get() {
        return instance;
    }

    /** Prints one line of what a person would see, and keeps it for {@link #takeOutput()}. */
    public static void out(@NotNull String line) {
        synchronized (OUTPUT) {
            OUTPUT.add(line);
            System.out.println(line);
        }
    }

    /** The lines printed since the last call. */
    public static @NotNull List<String> takeOutput() {
        synchronized (OUTPUT) {
            List<String> lines = List.copyOf(OUTPUT);
            OUTPUT.clear();
            return lines;
        }
    }

    /** The id an offline-mode server gives a player name. */
    public static @NotNull UUID offlineUuid(@NotNull String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Loads a plugin jar or class directory (plugin.yml, main class) and enables it. */
    public @NotNull JavaPlugin loadPlugin(@NotNull Path jarOrDirectory, @NotNull Path pluginsFolder,
            @NotNull ClassLoader parent) throws IOException {
        JavaPlugin plugin = pluginManager.loadPlugin(jarOrDirectory, pluginsFolder, parent);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Adds and enables a plugin that ships with the server, with the data folder {@code plugins/<name>}. */
    public void enableBuiltIn(@NotNull JavaPlugin plugin, @NotNull String name, @NotNull String version) {
        pluginManager.addBuiltIn(plugin, name, version, pluginsFolder);
        pluginManager.enablePlugin(plugin);
    }

    /** Disables every plugin and drops the scheduled tasks. */
    public void shutdown() {
        pluginManager.disableAll();
        scheduler.shutdown();
    }

    /** Runs the plugin's COMMANDS handlers, registering into the server's brigadier commands. */
    void fireCommands(@NotNull JavaPlugin plugin) {
        Commands registrar = (node, description, aliases) -> {
            Set<String> labels = commands.register(node, description, aliases.stream()
                    .filter(alias -> !commandMap.known.containsKey(alias.toLowerCase(Locale.ROOT))).toList());
            brigadierLabels.values().removeIf(node.getLiteral()::equals);
            labels.forEach(label -> brigadierLabels.put(label, node.getLiteral()));
            return labels;
        };
        try {
            plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> registrar);
        } catch (RuntimeException thrown) {
            plugin.getLogger().log(Level.SEVERE, "Could not register the commands of "
                    + plugin.getPluginMeta().getDisplayName(), thrown);
        }
    }

    @Override
    public boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] words = line.split(" ", -1);
        Command command = commandMap.known.get(words[0].toLowerCase(Locale.ROOT));
        try {
            if (command == null || commands.has(words[0])) {
                commands.execute(sender, line);
                return commands.has(words[0]);
            }
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException | LinkageError thrown) {
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command",
                    NamedTextColor.RED));
            logger.log(Level.SEVERE, "Command exception: /" + line, thrown);
            return true;
        }
    }

    /** Completions for a partial command line: brigadier commands, then labels of the command map. */
    public @NotNull List<String> suggest(@NotNull CommandSender sender, @NotNull String partialLine) {
        String input = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        int space = input.indexOf(' ');
        if (space < 0) {
            Set<String> labels = new LinkedHashSet<>(commands.suggest(sender, input));
            commandMap.known.keySet().stream()
                    .filter(label -> label.startsWith(input.toLowerCase(Locale.ROOT)) && label.indexOf(':') < 0)
                    .sorted()
                    .forEach(labels::add);
            return new ArrayList<>(labels);
        }
        Command command = commandMap.known.get(input.substring(0, space).toLowerCase(Locale.ROOT));
        if (!commands.has(input.substring(0, space)) && command instanceof StandInCommandMap.BrigadierCommand mapped) {
            return commands.suggest(sender, mapped.getName() + input.substring(space));
        }
        return commands.suggest(sender, input);
    }

    /** A player joins at 0 64 0 of {@code world}; fires PlayerJoinEvent. Joining twice returns the player. */
    public @NotNull StandInPlayer join(@NotNull String name, @NotNull UUID id) {
        StandInPlayer existing = online.get(id);
        if (existing != null) {
            return existing;
        }
        StandInPlayer player = new StandInPlayer(this, name, id, new Location(world, 0, 64, 0));
        knownNames.put(id, name);
        online.put(id, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves: the open view closes, then PlayerQuitEvent fires while the player is still listed. */
    public void quit(@NotNull StandInPlayer player) {
        player.closeInventory();
        player.closeDialog();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
    }

    /** The online player with that name (any case), or null. */
    public @Nullable StandInPlayer player(@NotNull String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst()
                .orElse(null);
    }

    @Override
    public @NotNull List<StandInPlayer> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    @Override
    public @Nullable StandInPlayer getPlayerExact(@NotNull String name) {
        return player(name);
    }

    @Override
    public @Nullable StandInPlayer getPlayer(@NotNull UUID id) {
        return online.get(id);
    }

    @Override
    public @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID id) {
        StandInPlayer player = getPlayer(id);
        return player != null ? player : new StandInOfflinePlayer(id, knownNames.get(id));
    }

    /** The world {@code world}. */
    public @NotNull StandInWorld defaultWorld() {
        return world;
    }

    @Override
    public @Nullable StandInWorld getWorld(@NotNull String name) {
        return name.equals(world.getName()) ? world : null;
    }

    @Override
    public @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size) {
        return new MemoryInventory(owner, size, null);
    }

    @Override
    public @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title) {
        return new MemoryInventory(owner, size, title);
    }

    @Override
    public @NotNull PlayerProfile createProfile(@Nullable UUID id, @Nullable String name) {
        return new StandInProfile(id, name);
    }

    @Override
    public boolean addRecipe(@Nullable Recipe recipe) {
        return recipe instanceof Keyed keyed && recipes.putIfAbsent(keyed.getKey(), recipe) == null;
    }

    @Override
    public boolean removeRecipe(@NotNull NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    @Override
    public @NotNull Iterator<Recipe> recipeIterator() {
        synchronized (recipes) {
            return List.copyOf(recipes.values()).iterator();
        }
    }

    @Override
    public @NotNull Logger getLogger() {
        return logger;
    }

    @Override
    public @NotNull StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public @NotNull StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public @NotNull StandInServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public @NotNull StandInConsole getConsoleSender() {
        return console;
    }

    @Override
    public @NotNull StandInCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }
}
