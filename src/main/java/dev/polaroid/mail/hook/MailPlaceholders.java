package dev.polaroid.mail.hook;

import dev.polaroid.mail.mail.MailCounts;

import java.util.Locale;
import java.util.logging.Logger;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Optional PlaceholderAPI expansion, registered only when the PlaceholderAPI plugin is enabled.
 *
 * <ul>
 *   <li>{@code %polaroidmail_unread%}: the number of unread mails waiting.</li>
 *   <li>{@code %polaroidmail_has_mail%}: {@code true} when there is anything unread.</li>
 * </ul>
 */
public final class MailPlaceholders extends PlaceholderExpansion {

	private final Plugin plugin;
	private final MailCounts counts;

	private MailPlaceholders(final Plugin plugin, final MailCounts counts) {
		this.plugin = plugin;
		this.counts = counts;
	}

	/**
	 * Register the expansion when PlaceholderAPI is present. Safe to call unconditionally.
	 *
	 * @param plugin the enabled plugin
	 * @param counts the unread-count source
	 * @param logger the plugin logger
	 * @return the registered expansion, or {@code null} when PlaceholderAPI is absent or unusable
	 */
	@Nullable
	public static MailPlaceholders registerIfPresent(@NotNull final Plugin plugin,
	                                                 @NotNull final MailCounts counts,
	                                                 @NotNull final Logger logger) {
		// Absent PlaceholderAPI returns null quietly; only a failed registration logs.
		if (!plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
			return null;
		}
		try {
			final MailPlaceholders expansion = new MailPlaceholders(plugin, counts);
			expansion.register();
			logger.info("Registered PlaceholderAPI placeholders: %polaroidmail_unread%,"
					+ " %polaroidmail_has_mail%");
			return expansion;
		} catch (final LinkageError | RuntimeException failure) {
			logger.warning("Could not register PlaceholderAPI placeholders ("
					+ failure.getClass().getSimpleName() + ").");
			return null;
		}
	}

	/** The placeholder prefix, so {@code %polaroidmail_...%} resolves. */
	@Override
	@NotNull
	public String getIdentifier() {
		return "polaroidmail";
	}

	/** The expansion author, taken from the plugin descriptor. */
	@Override
	@NotNull
	public String getAuthor() {
		// Multiple authors are joined with a comma and a space.
		return String.join(", ", this.plugin.getPluginMeta().getAuthors());
	}

	/** The expansion version, matching the plugin version. */
	@Override
	@NotNull
	public String getVersion() {
		return this.plugin.getPluginMeta().getVersion();
	}

	/** Persist so placeholders survive a PlaceholderAPI reload. */
	@Override
	public boolean persist() {
		return true;
	}

	/**
	 * Resolve a placeholder for {@code player}.
	 *
	 * @param player the player the placeholder is being shown for
	 * @param params the placeholder name after the identifier
	 * @return the substituted value, or {@code null} when {@code params} is unknown
	 */
	@Override
	@Nullable
	public String onRequest(@Nullable final OfflinePlayer player, @NotNull final String params) {
		// Without a player there is no count to report, so null is returned.
		if (player == null) {
			return null;
		}
		// The count is read before the name is matched, so even an unknown placeholder costs one
		// lookup.
		final int unread = this.counts.unread(player.getUniqueId());
		// Lower-casing lets %polaroidmail_UNREAD% resolve too; has_mail returns the text "true" or
		// "false".
		return switch (params.toLowerCase(Locale.ROOT)) {
			case "unread" -> String.valueOf(unread);
			case "has_mail" -> String.valueOf(unread > 0);
			default -> null;
		};
	}
}
