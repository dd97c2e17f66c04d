// Stand-ins for the plugins PolaroidMail hooks (Vault, PlaceholderAPI, Floodgate, LuckPerms, items, ModelEngine).
package org.bukkit.standin;

import com.ticxo.modelengine.core.ModelEngine;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.lucko.luckperms.bukkit.loader.BukkitLoaderPlugin;

import net.milkbowl.vault.Vault;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.cumulus.form.impl.FormImpl;
import org.geysermc.floodgate.SpigotPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The stand-in plugins, and the host's helpers acting on them (each reports when its plugin is not enabled). */
public final class StandInPlugins {

    /** One stand-in plugin: its name, version and a factory of new, not yet enabled, instances. */
    public record Entry(@NotNull String name, @NotNull String version,
                        @NotNull Supplier<? extends JavaPlugin> factory) {
    }

    private static final List<Entry> ALL = List.of(
            new Entry("Vault", "1.7.3", Vault::new),
            new Entry("PlaceholderAPI", "2.11.6", PlaceholderAPIPlugin::new),
            new Entry("floodgate", "2.2.4", SpigotPlugin::new),
            new Entry("LuckPerms", "5.4", BukkitLoaderPlugin::new),
            new Entry("Nexo", "1.8.0", StandInItemPlugin::new),
            new Entry("Oraxen", "1.190.0", StandInItemPlugin::new),
            new Entry("MythicMobs", "5.8.2", MythicBukkit::new),
            new Entry("ItemsAdder", "4.0.10", StandInItemPlugin::new),
            new Entry("CraftEngine", "0.0.60", StandInItemPlugin::new),
            new Entry("ExecutableItems", "7.25.6", StandInItemPlugin::new),
            new Entry("HeadDatabase", "4.21.2", StandInItemPlugin::new),
            new Entry("ModelEngine", "R4.0.9", ModelEngine::new));

    /** The item plugins by the namespace PolaroidMail gives their ids ({@code nexo:ruby}). */
    private static final Map<String, String> ITEM_NAMESPACES = Map.of(
            "nexo", "Nexo",
            "oraxen", "Oraxen",
            "mythic", "MythicMobs",
            "itemsadder", "ItemsAdder",
            "craftengine", "CraftEngine",
            "executableitems", "ExecutableItems",
            "hdb", "HeadDatabase");

    private StandInPlugins() {
    }

    public static @NotNull List<Entry> all() {
        return ALL;
    }

    /** Enables every stand-in plugin but the left-out ones (names or item namespaces, in any case). */
    public static @NotNull List<JavaPlugin> enableAll(@NotNull Collection<String> leftOut) {
        List<String> skipped = leftOut.stream().map(name -> find(name).name()).toList();
        List<JavaPlugin> enabled = new ArrayList<>();
        for (Entry entry : ALL) {
            if (!skipped.contains(entry.name())) {
                enabled.add(entry.factory().get());
                StandInServer.get().enableBuiltIn(enabled.getLast(), entry.name(), entry.version());
            }
        }
        return enabled;
    }

    /** @return the plugin of that name when it is enabled and a {@code type}, or {@code null} */
    public static <T extends Plugin> @Nullable T enabled(@NotNull String name, @NotNull Class<T> type) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
        return type.isInstance(plugin) && plugin.isEnabled() ? type.cast(plugin) : null;
    }

    /** As {@link #enabled}, throwing {@link IllegalStateException} when the plugin is not enabled. */
    public static <T extends Plugin> @NotNull T require(@NotNull String name, @NotNull Class<T> type) {
        T plugin = enabled(name, type);
        if (plugin == null) {
            throw new IllegalStateException(name + " is not enabled");
        }
        return plugin;
    }

    public static boolean setBalance(@NotNull UUID player, double amount) {
        Vault vault = enabled("Vault", Vault.class);
        if (vault != null) {
            vault.setBalance(player, amount);
        }
        return vault != null;
    }

    public static @Nullable Double balance(@NotNull UUID player) {
        Vault vault = enabled("Vault", Vault.class);
        return vault == null ? null : vault.balance(player);
    }

    /** Marks a player as a Bedrock player (before the join, so join listeners see it), or not. */
    public static boolean setBedrock(@NotNull UUID player, boolean bedrock) {
        SpigotPlugin floodgate = enabled("floodgate", SpigotPlugin.class);
        if (floodgate != null) {
            floodgate.setBedrock(player, bedrock);
        }
        return floodgate != null;
    }

    /** @return the player's open form as lines (see {@link FormImpl#describe()}), or none */
    public static @NotNull List<String> describeForm(@NotNull UUID player) {
        SpigotPlugin floodgate = enabled("floodgate", SpigotPlugin.class);
        return floodgate != null && floodgate.openForm(player) instanceof FormImpl<?, ?, ?> form
                ? form.describe()
                : List.of();
    }

    /**
     * Answers the player's open form (one value per component, or the button's number or text),
     * closing it; {@code false} when none is open.
     *
     * @throws IllegalArgumentException when the values do not answer the form (it stays open)
     */
    public static boolean answerForm(@NotNull UUID player, @NotNull List<String> values) {
        SpigotPlugin floodgate = enabled("floodgate", SpigotPlugin.class);
        if (floodgate == null || !(floodgate.openForm(player) instanceof FormImpl<?, ?, ?> form)) {
            return false;
        }
        if (!form.accepts(values)) {
            throw new IllegalArgumentException("Not an answer to this form: " + String.join(" ", values));
        }
        floodgate.takeForm(player);
        form.answer(values);
        return true;
    }

    /** Closes the player's open form, running its closed-or-invalid handler. */
    public static boolean closeForm(@NotNull UUID player) {
        SpigotPlugin floodgate = enabled("floodgate", SpigotPlugin.class);
        if (floodgate == null || !(floodgate.takeForm(player) instanceof FormImpl<?, ?, ?> form)) {
            return false;
        }
        form.close();
        return true;
    }

    /** @return whether the name or namespace is one of an item plugin */
    public static boolean isItemPlugin(@NotNull String plugin) {
        String wanted = ITEM_NAMESPACES.getOrDefault(plugin.toLowerCase(Locale.ROOT), plugin);
        return ITEM_NAMESPACES.values().stream().anyMatch(wanted::equalsIgnoreCase);
    }

    /**
     * Adds an item to an item plugin's registry ({@code plugin} is a name or namespace).
     *
     * @throws IllegalArgumentException when {@code plugin} is no item plugin
     */
    public static boolean define(@NotNull String plugin, @NotNull String id, @NotNull Material material) {
        StandInItemPlugin items = enabled(itemPlugin(plugin), StandInItemPlugin.class);
        if (items != null) {
            items.define(id, material);
        }
        return items != null;
    }

    /** @return a new stack of the item, or {@code null} when the plugin is not enabled or has no such item */
    public static @Nullable ItemStack createItem(@NotNull String plugin, @NotNull String id) {
        return StandInItemPlugin.create(itemPlugin(plugin), id);
    }

    public static boolean setGroup(@NotNull UUID player, @NotNull String group) {
        BukkitLoaderPlugin luckPerms = enabled("LuckPerms", BukkitLoaderPlugin.class);
        if (luckPerms != null) {
            luckPerms.setPrimaryGroup(player, group);
        }
        return luckPerms != null;
    }

    /** @return the text with its placeholders resolved, or {@code null} when PlaceholderAPI is not enabled */
    public static @Nullable String setPlaceholders(@Nullable OfflinePlayer player, @NotNull String text) {
        return PlaceholderAPIPlugin.getInstance() == null ? null : PlaceholderAPI.setPlaceholders(player, text);
    }

    /** @return a line {@code model <id> scale <s>} for each model standing in the block */
    public static @NotNull List<String> modelsAt(@NotNull Block block) {
        ModelEngine modelEngine = enabled("ModelEngine", ModelEngine.class);
        return modelEngine == null ? List.of() : modelEngine.describeAt(block);
    }

    private static @NotNull Entry find(String name) {
        String wanted = ITEM_NAMESPACES.getOrDefault(name.toLowerCase(Locale.ROOT), name);
        return ALL.stream().filter(entry -> entry.name().equalsIgnoreCase(wanted)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No stand-in plugin is called " + name));
    }

    private static String itemPlugin(String plugin) {
        if (!isItemPlugin(plugin)) {
            throw new IllegalArgumentException(plugin + " is no item plugin");
        }
        return find(plugin).name();
    }
}
