package dev.polaroid.mail.hook;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.Form;
import org.geysermc.floodgate.api.FloodgateApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Soft hook into Floodgate, used to recognise Bedrock players and send them Cumulus forms. The
 * Floodgate API is touched only when Floodgate is enabled, and always behind a
 * {@code LinkageError}/{@code RuntimeException} guard.
 */
public final class BedrockPlayers {

	/** {@code true} when Floodgate was found and its API initialised. */
	private static boolean available;

	private BedrockPlayers() {}

	/**
	 * Detect Floodgate once at startup and log a line for either outcome.
	 *
	 * @param logger the plugin logger
	 * @return whether Bedrock players can be detected
	 */
	public static boolean detect(@NotNull final Logger logger) {
		// Reset first so a second call cannot keep an earlier true once Floodgate is gone.
		available = false;
		if (!Bukkit.getPluginManager().isPluginEnabled("floodgate")) {
			return false;
		}
		try {
			// Probe the API; a missing or incompatible Floodgate throws here.
			FloodgateApi.getInstance();
			// Set only after the probe returns, so a throwing probe leaves this false.
			available = true;
			logger.info("Floodgate found; Bedrock players will get native forms.");
		} catch (final LinkageError | RuntimeException failure) {
			logger.warning("Found Floodgate but could not use its API ("
					+ failure.getClass().getSimpleName() + "); Bedrock players will get the Java"
					+ " screens, which may not render correctly for them.");
		}
		return available;
	}

	/**
	 * Check whether {@code player} is a Bedrock player connecting through Floodgate.
	 *
	 * @param player the player to check
	 * @return {@code true} when {@code player} is a Bedrock player
	 */
	public static boolean isBedrock(@Nullable final Player player) {
		// All three entry points answer false when detection failed, and each call fetches the API
		// instance afresh.
		if (!available || player == null) {
			return false;
		}
		try {
			// An API failure counts as not Bedrock, so the player gets the Java screens.
			return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
		} catch (final LinkageError | RuntimeException failure) {
			return false;
		}
	}

	/**
	 * Show {@code form} to a Bedrock {@code player}.
	 *
	 * @param player the Bedrock player to receive the form
	 * @param form   the Cumulus form to show
	 * @return whether the form was accepted for send (the caller must fall back if not)
	 */
	public static boolean send(@NotNull final Player player, @NotNull final Form form) {
		if (!available) {
			return false;
		}
		try {
			// False, whether from Floodgate or from the guard, means the form was not sent and the
			// caller must show its Java screen.
			return FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
		} catch (final LinkageError | RuntimeException failure) {
			return false;
		}
	}
}
