package dev.polaroid.mail.economy;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * A stable facade over a swappable delegate: the holder itself stays the same
 * while the economy behind it can be replaced at runtime.
 */
public final class EconomyHolder implements MailEconomy {

	/**
	 * Volatile so a swap made by set() on one thread is seen by calls on any other thread without
	 * locking.
	 */
	private volatile MailEconomy delegate;

	public EconomyHolder(@NotNull MailEconomy delegate) {
		this.delegate = delegate;
	}

	/**
	 * Replaces the underlying economy implementation.
	 *
	 * @param delegate the new economy to forward to.
	 */
	public void set(@NotNull MailEconomy delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean isEnabled() {
		// Each call reads the delegate afresh, so two calls in a row can reach different economies
		// if set() runs between them.
		return delegate.isEnabled();
	}

	@Override
	public double balance(@NotNull OfflinePlayer player) {
		return delegate.balance(player);
	}

	@Override
	public boolean withdraw(@NotNull OfflinePlayer player, double amount) {
		return delegate.withdraw(player, amount);
	}

	@Override
	public void deposit(@NotNull OfflinePlayer player, double amount) {
		delegate.deposit(player, amount);
	}

	@Override
	@NotNull
	public String format(double amount) {
		return delegate.format(amount);
	}
}
