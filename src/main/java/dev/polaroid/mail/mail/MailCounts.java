package dev.polaroid.mail.mail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How many letters wait unclaimed for each online player, kept in memory so placeholders and
 * holograms can ask at any time, from any thread, without touching the database.
 *
 * <p>Counts are read off the server thread and refreshed whenever the service changes an inbox,
 * and for everyone online on a timer, which also picks up letters whose delivery time has come.
 */
public final class MailCounts {

    private static final long TICKS_PER_SECOND = 20L;

    private final Plugin plugin;
    private final MailRepository repository;
    private final Map<UUID, Integer> pending = new ConcurrentHashMap<>();

    private @Nullable BukkitTask poll;

    public MailCounts(@NotNull Plugin plugin, @NotNull MailRepository repository) {
        this.plugin = plugin;
        this.repository = repository;
    }

    /**
     * The last known number of unclaimed letters of {@code player}; 0 when unknown.
     */
    public int unread(@NotNull UUID player) {
        return pending.getOrDefault(player, 0);
    }

    /**
     * Counts the letters of one player again. Only online players are counted; an offline
     * player's count is forgotten.
     */
    public void refresh(@NotNull UUID player) {
        if (Bukkit.getPlayer(player) == null) {
            pending.remove(player);
            return;
        }
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                pending.put(player, repository.countPending(player, System.currentTimeMillis()));
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.WARNING, "Could not count the mail of " + player, failure);
            }
        });
    }

    /**
     * Counts the letters of everyone online again and forgets players who have left. Call it on
     * the server thread.
     */
    public void refreshAllOnline() {
        List<UUID> online = new ArrayList<>();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            online.add(player.getUniqueId());
        }
        pending.keySet().retainAll(online);
        if (online.isEmpty()) return;

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            long now = System.currentTimeMillis();
            try {
                for (UUID player : online) {
                    pending.put(player, repository.countPending(player, now));
                }
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.WARNING, "Could not count the mail of online players", failure);
            }
        });
    }

    /**
     * Refreshes everyone online every {@code seconds}, replacing any earlier schedule. A value of
     * 0 or less stops the refresh.
     */
    public void startPolling(int seconds) {
        if (poll != null) {
            poll.cancel();
            poll = null;
        }
        if (seconds <= 0) return;

        long period = seconds * TICKS_PER_SECOND;
        // The player list is read on the server thread; the counting itself runs async.
        poll = plugin.getServer().getScheduler().runTaskTimer(plugin, this::refreshAllOnline, period, period);
    }
}
