// Stand-in for VaultAPI (net.milkbowl.vault.economy.Economy): the economy service plugins look up.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/** An economy, registered with the services manager by the plugin that provides it. */
public interface Economy {

    boolean isEnabled();

    @NotNull String getName();

    /** @return the amount as players read it */
    @NotNull String format(double amount);

    double getBalance(@NotNull OfflinePlayer player);

    boolean has(@NotNull OfflinePlayer player, double amount);

    @NotNull EconomyResponse withdrawPlayer(@NotNull OfflinePlayer player, double amount);

    @NotNull EconomyResponse depositPlayer(@NotNull OfflinePlayer player, double amount);
}
