// Stand-in for the Bukkit API (org.bukkit.Bukkit): static access to the one server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Static forwards to the running {@link Server}. */
public final class Bukkit {

    private static @Nullable Server server;

    private Bukkit() {
    }

    public static @NotNull Server getServer() {
        return server;
    }

    /** Sets the running server. */
    public static void setServer(@NotNull Server newServer) {
        // Replaces any server already set, unlike Bukkit, which throws
        // UnsupportedOperationException when a server was set before.
        server = newServer;
    }

    public static @NotNull Logger getLogger() {
        return server.getLogger();
    }

    public static @NotNull Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static @Nullable Player getPlayerExact(@NotNull String name) {
        return server.getPlayerExact(name);
    }

    public static @Nullable Player getPlayer(@NotNull UUID id) {
        return server.getPlayer(id);
    }

    public static @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID id) {
        return server.getOfflinePlayer(id);
    }

    public static @NotNull PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static @NotNull ServicesManager getServicesManager() {
        return server.getServicesManager();
    }

    public static @Nullable World getWorld(@NotNull String name) {
        return server.getWorld(name);
    }

    public static @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size) {
        return server.createInventory(owner, size);
    }

    public static @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size,
            @NotNull Component title) {
        return server.createInventory(owner, size, title);
    }

    public static @NotNull PlayerProfile createProfile(@Nullable UUID id, @Nullable String name) {
        return server.createProfile(id, name);
    }

    public static boolean addRecipe(@Nullable Recipe recipe) {
        return server.addRecipe(recipe);
    }

    public static boolean removeRecipe(@NotNull NamespacedKey key) {
        return server.removeRecipe(key);
    }
}
