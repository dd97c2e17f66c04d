package dev.polaroid.mail.economy;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * No-op economy used when none is installed. Features that need it are disabled
 * rather than failing.
 */
public final class DisabledEconomy implements MailEconomy {

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public double balance(@NotNull OfflinePlayer player) {
		return 0;
	}

	@Override
	public boolean withdraw(@NotNull OfflinePlayer player, double amount) {
		// Always refuses, so nothing is ever debited.
		return false;
	}

	@Override
	public void deposit(@NotNull OfflinePlayer player, double amount) {
	}

	@Override
	@NotNull
	public String format(double amount) {
		// Plain Java rendering with no currency style, e.g. 2.5 becomes "2.5".
		return String.valueOf(amount);
	}
}
