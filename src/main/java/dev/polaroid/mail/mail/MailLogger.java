package dev.polaroid.mail.mail;

import dev.polaroid.mail.hook.DiscordWebhook;
import dev.polaroid.mail.storage.ItemCodec;
import dev.polaroid.mail.util.Text;

import java.util.Locale;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes down everything that happens to a letter: a line in the mail log when the log is
 * switched on, and an event for the Discord webhook when there is one.
 *
 * <p>Log lines are written off the server thread. Safe to call from any thread.
 */
public final class MailLogger {

    private final Plugin plugin;
    private final MailRepository repository;
    private final ItemCodec codec;
    private final boolean logEnabled;
    private volatile @Nullable DiscordWebhook webhook;

    /**
     * @param logEnabled whether lines are written to the mail log; read once
     * @param webhook    where events are also posted, or {@code null} for nowhere
     */
    public MailLogger(@NotNull Plugin plugin, @NotNull MailRepository repository, @NotNull ItemCodec codec,
            boolean logEnabled, @Nullable DiscordWebhook webhook) {
        this.plugin = plugin;
        this.repository = repository;
        this.codec = codec;
        this.logEnabled = logEnabled;
        this.webhook = webhook;
    }

    /**
     * Points the logger at another webhook, or at none.
     */
    public void setWebhook(@Nullable DiscordWebhook webhook) {
        this.webhook = webhook;
    }

    /**
     * Records something a player did to a letter.
     *
     * @param actor who acted, or {@code null} when the server did
     */
    public void record(@NotNull MailAction action, @NotNull Mail mail, @Nullable OfflinePlayer actor) {
        write(action, mail, actor == null ? null : actor.getUniqueId(), actor == null ? null : actor.getName());
    }

    /**
     * Records something done to a letter by someone known only by name, such as the console.
     *
     * @param actorName who acted, or {@code null} when no one is named
     */
    public void recordBy(@NotNull MailAction action, @NotNull Mail mail, @Nullable String actorName) {
        write(action, mail, null, actorName);
    }

    private void write(MailAction action, Mail mail, @Nullable UUID actor, @Nullable String actorName) {
        DiscordWebhook target = webhook;
        if (target != null) {
            target.post(action, mail, actorName);
        }
        if (!logEnabled) return;

        long at = System.currentTimeMillis();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                repository.log(new MailLog(0L, at, action, mail.id(), actor, actorName,
                        mail.recipient(), Bukkit.getOfflinePlayer(mail.recipient()).getName(), summarize(mail)));
            } catch (RuntimeException failure) {
                plugin.getLogger().log(Level.WARNING, "Could not write " + action + " of mail " + mail.id()
                        + " to the mail log", failure);
            }
        });
    }

    /** One readable line: the subject, the items as sent and the money as sent. */
    private String summarize(Mail mail) {
        StringJoiner summary = new StringJoiner("; ");
        summary.add("subject: " + mail.subject());

        ItemStack[] items = codec.decode(mail.originalItemsData());
        if (items.length > 0) {
            StringJoiner names = new StringJoiner(", ");
            for (ItemStack item : items) {
                names.add(item.getAmount() + "x " + Text.plain(item.effectiveName()));
            }
            summary.add("items: " + names);
        }

        if (mail.originalMoney() > 0) {
            summary.add("money: " + String.format(Locale.ROOT, "%.2f", mail.originalMoney()));
        }
        return summary.toString();
    }
}
