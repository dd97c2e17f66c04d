package dev.polaroid.mail.economy;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * Optional money integration.
 */
public interface MailEconomy {

	/**
	 * @return whether a working economy provider backs this instance.
	 */
	boolean isEnabled();

	/**
	 * @param player the owner to query.
	 * @return the current balance, or 0 when the economy is disabled.
	 */
	double balance(@NotNull OfflinePlayer player);

	/**
	 * Attempts to withdraw funds from a player's account.
	 *
	 * @param player the account holder.
	 * @param amount the amount to debit.
	 * @return whether the withdrawal succeeded.
	 */
	boolean withdraw(@NotNull OfflinePlayer player, double amount);

	/**
	 * Credits money to a player.
	 *
	 * @param player the account to credit.
	 * @param amount the amount to deposit.
	 */
	void deposit(@NotNull OfflinePlayer player, double amount);

	/**
	 * Formats a monetary amount using the configured economy's style.
	 *
	 * @param amount the amount to format.
	 * @return a human-readable representation of the amount.
	 */
	@NotNull
	String format(double amount);
}
