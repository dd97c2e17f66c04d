// Stand-in for the PlaceholderAPI plugin (me.clip.placeholderapi.PlaceholderAPIPlugin), named "PlaceholderAPI".
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.standin.StandInPlugins;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The PlaceholderAPI plugin: keeps the registered expansions by lower-case identifier, and answers {@code /papi}. */
public final class PlaceholderAPIPlugin extends JavaPlugin {

    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        getServer().getCommandMap().register("papi", "placeholderapi", new Command("papi") {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
                sender.sendMessage(Component.text(getPluginMeta().getDisplayName()));
                return true;
            }
        });
    }

    /** @return the enabled PlaceholderAPI plugin, or {@code null} */
    public static @Nullable PlaceholderAPIPlugin getInstance() {
        return StandInPlugins.enabled("PlaceholderAPI", PlaceholderAPIPlugin.class);
    }

    public @NotNull Map<String, PlaceholderExpansion> expansions() {
        return expansions;
    }
}
