// Stand-in for VaultAPI (net.milkbowl.vault.economy.EconomyResponse): the outcome of a transaction.
package net.milkbowl.vault.economy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The outcome of a withdrawal or deposit: the amount, the balance after it, and why it failed. */
public record EconomyResponse(double amount, double balance, @NotNull ResponseType type,
                              @Nullable String errorMessage) {

    public enum ResponseType {
        SUCCESS,
        FAILURE
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
