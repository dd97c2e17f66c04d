package dev.polaroid.mail.economy;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Money through whichever economy plugin is registered with Vault. Created only when Vault is
 * enabled, and Vault's classes are touched only then.
 */
public final class VaultEconomy implements MailEconomy {

	private final Economy economy;

	private VaultEconomy(@NotNull Economy economy) {
		this.economy = economy;
	}

	/**
	 * Connect to the economy registered with Vault.
	 *
	 * @param logger the plugin logger
	 * @return the economy, or {@code null} when Vault is absent, has no economy registered or
	 *         cannot be used
	 */
	@Nullable
	public static VaultEconomy createOrNull(@NotNull Logger logger) {
		if (!Bukkit.getPluginManager().isPluginEnabled("Vault")) {
			return null;
		}
		try {
			RegisteredServiceProvider<Economy> registration =
					Bukkit.getServicesManager().getRegistration(Economy.class);
			if (registration == null) {
				return null;
			}
			Economy economy = registration.getProvider();
			logger.info("Using the Vault economy '" + economy.getName() + "' for money in mail.");
			return new VaultEconomy(economy);
		} catch (LinkageError | RuntimeException failure) {
			logger.warning("Found Vault but could not use its API ("
					+ failure.getClass().getSimpleName() + ").");
			return null;
		}
	}

	@Override
	public boolean isEnabled() {
		return economy.isEnabled();
	}

	@Override
	public double balance(@NotNull OfflinePlayer player) {
		return economy.getBalance(player);
	}

	@Override
	public boolean withdraw(@NotNull OfflinePlayer player, double amount) {
		return economy.has(player, amount) && economy.withdrawPlayer(player, amount).transactionSuccess();
	}

	@Override
	public void deposit(@NotNull OfflinePlayer player, double amount) {
		economy.depositPlayer(player, amount);
	}

	@Override
	@NotNull
	public String format(double amount) {
		return economy.format(amount);
	}
}
