package dev.polaroid.mail.hook;

import java.util.Locale;
import java.util.logging.Logger;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Soft wrapper around the {@code LuckPerms} API, used only for per-permission-group settings. It is
 * created only when LuckPerms is enabled, and every API call is guarded.
 */
public final class GroupLookup {

	/**
	 * Fetched once at creation; every lookup goes through it.
	 */
	private final LuckPerms luckPerms;

	private GroupLookup(final LuckPerms luckPerms) {
		this.luckPerms = luckPerms;
	}

	/**
	 * Create a lookup when {@code LuckPerms} is present and its API can be used.
	 *
	 * @param logger the plugin logger
	 * @return the lookup, or {@code null} when {@code LuckPerms} is absent or unusable
	 */
	@Nullable
	public static GroupLookup createOrNull(@NotNull final Logger logger) {
		// Absent LuckPerms returns null quietly; only an unusable API logs a warning.
		if (!Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
			return null;
		}
		try {
			return new GroupLookup(LuckPermsProvider.get());
		} catch (final LinkageError | RuntimeException failure) {
			logger.warning("Found LuckPerms but could not use its API ("
					+ failure.getClass().getSimpleName() + "); per-group settings are disabled.");
			return null;
		}
	}

	/**
	 * Get the primary group of {@code player}, lower-cased to match configuration.
	 *
	 * @param player the player to inspect
	 * @return the lower-case primary group name, or {@code null} when it could not be read
	 */
	@Nullable
	public String primaryGroup(@NotNull final Player player) {
		try {
			// Any API failure yields null instead of propagating to the caller.
			final User user = this.luckPerms.getPlayerAdapter(Player.class).getUser(player);
			// Locale.ROOT lower-cases the same way on every server locale, so "VIP" always becomes
			// "vip".
			return user.getPrimaryGroup().toLowerCase(Locale.ROOT);
		} catch (final LinkageError | RuntimeException failure) {
			return null;
		}
	}
}
