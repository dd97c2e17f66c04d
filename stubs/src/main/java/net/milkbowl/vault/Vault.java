// Stand-in for the Vault plugin (net.milkbowl.vault.Vault), named "Vault", with an in-memory economy behind it.
package net.milkbowl.vault;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * The Vault plugin, registering as the {@link Economy} service an economy whose balances (0 at
 * first) live in memory; it refuses negative amounts and withdrawals beyond the balance.
 */
public final class Vault extends JavaPlugin {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    private final Economy economy = new Economy() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public @NotNull String getName() {
            return "MemoryEconomy";
        }

        @Override
        public @NotNull String format(double amount) {
            return "$" + new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(amount);
        }

        @Override
        public double getBalance(@NotNull OfflinePlayer player) {
            return balance(player.getUniqueId());
        }

        @Override
        public boolean has(@NotNull OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        @Override
        public @NotNull EconomyResponse withdrawPlayer(@NotNull OfflinePlayer player, double amount) {
            return change(player.getUniqueId(), amount, true);
        }

        @Override
        public @NotNull EconomyResponse depositPlayer(@NotNull OfflinePlayer player, double amount) {
            return change(player.getUniqueId(), amount, false);
        }
    };

    @Override
    public void onEnable() {
        // Here the plugin itself keeps balances in memory and registers that economy, unlike the
        // real Vault, which holds no balances and only passes on an economy supplied by another
        // plugin.
        Bukkit.getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
    }

    public double balance(@NotNull UUID id) {
        return balances.getOrDefault(id, 0.0);
    }

    public void setBalance(@NotNull UUID id, double amount) {
        balances.put(id, amount);
    }

    private synchronized EconomyResponse change(UUID id, double amount, boolean withdraw) {
        double balance = balance(id);
        if (!(amount >= 0) || Double.isInfinite(amount)) {
            return new EconomyResponse(amount, balance, ResponseType.FAILURE, "Cannot move negative funds");
        }
        if (withdraw && balance < amount) {
            return new EconomyResponse(amount, balance, ResponseType.FAILURE, "Insufficient funds");
        }
        double after = withdraw ? balance - amount : balance + amount;
        setBalance(id, after);
        return new EconomyResponse(amount, after, ResponseType.SUCCESS, null);
    }
}
