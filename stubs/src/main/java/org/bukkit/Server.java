// Stand-in for the Bukkit API (org.bukkit.Server): the running server, as plugins reach it.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The server: players, worlds, plugins, scheduler, commands and recipes. */
public interface Server {

    @NotNull Logger getLogger();

    @NotNull Collection<? extends Player> getOnlinePlayers();

    /** The online player with exactly this name, ignoring case. */
    @Nullable Player getPlayerExact(@NotNull String name);

    @Nullable Player getPlayer(@NotNull UUID id);

    @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID id);

    @NotNull PluginManager getPluginManager();

    @NotNull BukkitScheduler getScheduler();

    @NotNull ServicesManager getServicesManager();

    @NotNull ConsoleCommandSender getConsoleSender();

    /** Runs a command line (without the slash) as the sender; false when no command answered it. */
    boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine);

    @NotNull CommandMap getCommandMap();

    boolean isPrimaryThread();

    @Nullable World getWorld(@NotNull String name);

    @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size);

    @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title);

    @NotNull PlayerProfile createProfile(@Nullable UUID id, @Nullable String name);

    /** Adds a recipe; false when one with the same key exists. */
    boolean addRecipe(@Nullable Recipe recipe);

    boolean removeRecipe(@NotNull NamespacedKey key);

    @NotNull Iterator<Recipe> recipeIterator();
}
