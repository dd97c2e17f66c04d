// Stand-in for the Floodgate plugin (org.geysermc.floodgate.SpigotPlugin), named "floodgate".
package org.geysermc.floodgate;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.cumulus.form.Form;
import org.geysermc.floodgate.api.FloodgateApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Floodgate plugin and its API: the Bedrock players and the form each has open, forgotten when they leave. */
public final class SpigotPlugin extends JavaPlugin implements FloodgateApi, Listener {

    private final Set<UUID> bedrockPlayers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Form> openForms = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public boolean isFloodgatePlayer(@NotNull UUID uuid) {
        return bedrockPlayers.contains(uuid);
    }

    @Override
    public boolean sendForm(@NotNull UUID uuid, @NotNull Form form) {
        if (bedrockPlayers.contains(uuid)) {
            openForms.put(uuid, form);
        }
        return bedrockPlayers.contains(uuid);
    }

    public void setBedrock(@NotNull UUID uuid, boolean bedrock) {
        if (bedrock) {
            bedrockPlayers.add(uuid);
        } else {
            bedrockPlayers.remove(uuid);
            openForms.remove(uuid);
        }
    }

    public @Nullable Form openForm(@NotNull UUID uuid) {
        return openForms.get(uuid);
    }

    /** Takes the open form away from the player, as answering or closing it does. */
    public @Nullable Form takeForm(@NotNull UUID uuid) {
        return openForms.remove(uuid);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(@NotNull PlayerQuitEvent event) {
        setBedrock(event.getPlayer().getUniqueId(), false);
    }
}
