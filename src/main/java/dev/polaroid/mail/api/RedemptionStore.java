package dev.polaroid.mail.api;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Who redeemed which code, and when.
 *
 * <p>Calls are synchronous and may throw a {@link dev.polaroid.mail.storage.StorageException}, so
 * make them off the server thread. Code ids are at most 64 characters long.
 */
public interface RedemptionStore {

    /** Whether {@code player} has redeemed the code. */
    boolean hasRedeemed(@NotNull UUID player, @NotNull String codeId);

    /**
     * Records that {@code player} redeemed the code at {@code at} (epoch milliseconds).
     *
     * @return {@code true} when this is a new redemption, {@code false} when the player had
     *         already redeemed the code
     */
    boolean redeem(@NotNull UUID player, @NotNull String codeId, long at);

    /** How many players have redeemed the code. */
    int timesRedeemed(@NotNull String codeId);

    /** Forgets that {@code player} redeemed the code, so it can be redeemed again. */
    void forget(@NotNull UUID player, @NotNull String codeId);
}
