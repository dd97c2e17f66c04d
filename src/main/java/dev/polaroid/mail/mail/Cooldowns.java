package dev.polaroid.mail.mail;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * When each player last sent a letter, kept in memory only.
 *
 * <p>The length of the cooldown is passed with every question, so a changed setting applies at
 * once.
 */
public final class Cooldowns {

    private final Map<UUID, Long> lastSent = new ConcurrentHashMap<>();

    /**
     * How long {@code player} must still wait before sending again.
     *
     * @param cooldownSeconds the cooldown length; 0 or less means no cooldown
     * @return the remaining whole seconds, rounded up, or 0 when the player may send
     */
    public long remainingSeconds(@NotNull UUID player, int cooldownSeconds) {
        if (cooldownSeconds <= 0) return 0;

        Long last = lastSent.get(player);
        if (last == null) return 0;

        long remainingMillis = last + TimeUnit.SECONDS.toMillis(cooldownSeconds) - System.currentTimeMillis();
        if (remainingMillis <= 0) return 0;
        return (remainingMillis + 999) / 1000;
    }

    /**
     * Starts the cooldown of {@code player} now.
     */
    public void mark(@NotNull UUID player) {
        lastSent.put(player, System.currentTimeMillis());
    }

    /**
     * Forgets every cooldown.
     */
    public void clearAll() {
        lastSent.clear();
    }
}
