// Stand-in for the Floodgate API (org.geysermc.floodgate.api.FloodgateApi): Bedrock players and their forms.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.bukkit.standin.StandInPlugins;
import org.geysermc.cumulus.form.Form;
import org.geysermc.floodgate.SpigotPlugin;
import org.jetbrains.annotations.NotNull;

/** The Floodgate API: tells Bedrock players apart and sends them forms. */
public interface FloodgateApi {

    /** @throws IllegalStateException when Floodgate is not enabled */
    static @NotNull FloodgateApi getInstance() {
        return StandInPlugins.require("floodgate", SpigotPlugin.class);
    }

    boolean isFloodgatePlayer(@NotNull UUID uuid);

    /** @return whether the form was sent (not when the player is not a Bedrock player) */
    boolean sendForm(@NotNull UUID uuid, @NotNull Form form);
}
