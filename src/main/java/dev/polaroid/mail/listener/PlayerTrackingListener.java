package dev.polaroid.mail.listener;

import dev.polaroid.mail.config.Lang;
import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailCounts;
import dev.polaroid.mail.mail.MailRepository;
import dev.polaroid.mail.mail.PendingAttachments;
import dev.polaroid.mail.mail.WelcomeMail;
import dev.polaroid.mail.storage.StorageException;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Remembers every player who joins, so others can mail them by name, sends the welcome mail on a
 * first join and hands back attachments left parked by an unfinished letter.
 */
public final class PlayerTrackingListener implements Listener {

    private final Plugin plugin;
    private final MailRepository repository;
    private final WelcomeMail welcome;
    private final PendingAttachments pendingAttachments;
    private final MailCounts counts;

    /**
     * @param plugin             the owning plugin, for its scheduler and logger
     * @param repository         where players and letters are stored
     * @param config             the mail settings (not read by this listener)
     * @param lang               the messages (not read by this listener)
     * @param welcome            the welcome mail for first joins
     * @param pendingAttachments the attachments parked by unfinished letters
     * @param counts             the unread counts, refreshed on a join
     */
    public PlayerTrackingListener(@NotNull Plugin plugin, @NotNull MailRepository repository,
                                  @NotNull MailConfig config, @NotNull Lang lang,
                                  @NotNull WelcomeMail welcome, @NotNull PendingAttachments pendingAttachments,
                                  @NotNull MailCounts counts) {
        this.plugin = plugin;
        this.repository = repository;
        this.welcome = welcome;
        this.pendingAttachments = pendingAttachments;
        this.counts = counts;
    }

    @EventHandler
    public void onJoin(@NotNull PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        String name = player.getName();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                long now = System.currentTimeMillis();
                boolean known = repository.isKnownPlayer(uuid);
                repository.rememberPlayer(uuid, name, now);
                if (!known) {
                    Mail mail = welcome.build(uuid, now);
                    if (mail != null) repository.insert(mail);
                }
                plugin.getServer().getScheduler().runTask(plugin, () -> counts.refresh(uuid));
            } catch (StorageException e) {
                plugin.getLogger().log(Level.WARNING, "Could not record the join of " + name, e);
            }
        });
        // Looks the parked stacks up off the main thread and gives them back on it.
        pendingAttachments.restore(player);
    }

    @EventHandler
    public void onQuit(@NotNull PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        String name = event.getPlayer().getName();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                repository.rememberPlayer(uuid, name, System.currentTimeMillis());
            } catch (StorageException e) {
                plugin.getLogger().log(Level.WARNING, "Could not record the last visit of " + name, e);
            }
        });
    }
}
