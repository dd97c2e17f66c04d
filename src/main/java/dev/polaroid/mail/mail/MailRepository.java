package dev.polaroid.mail.mail;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Where letters, the mail log, known players and block lists are kept.
 *
 * <p>Every call is synchronous and may throw a {@link dev.polaroid.mail.storage.StorageException},
 * so call it off the server thread. Times are epoch milliseconds.
 */
public interface MailRepository {

    // -- mails -----------------------------------------------------------------------------

    /**
     * Stores a new letter.
     *
     * @return the letter with the id it was given
     */
    @NotNull Mail insert(@NotNull Mail mail);

    /**
     * Stores many new letters at once, all or none.
     *
     * @return how many were stored; their ids are not reported
     */
    int insertAll(@NotNull List<Mail> mails);

    /** The visible letters that have arrived for {@code recipient} by {@code now}, newest first, claimed ones included. */
    @NotNull List<Mail> findInbox(@NotNull UUID recipient, long now);

    /** The inbox letters not yet claimed, newest first. */
    @NotNull List<Mail> findPending(@NotNull UUID recipient, long now);

    /** Every letter ever addressed to {@code recipient}, dismissed ones included, newest first. */
    @NotNull List<Mail> findHistory(@NotNull UUID recipient);

    /** How many letters wait unclaimed in the inbox. */
    int countPending(@NotNull UUID recipient, long now);

    /** Any letter by id, dismissed or not. */
    @NotNull Optional<Mail> find(long id);

    /** The visible, unclaimed letters sent before {@code cutoff}. */
    @NotNull List<Mail> findUnclaimedBefore(long cutoff);

    /** Marks a letter claimed and empties its attachments and money. */
    void markClaimed(long id, long claimedAt);

    /**
     * Marks every pending letter of {@code recipient} claimed.
     *
     * @return how many were marked
     */
    int markAllClaimed(@NotNull UUID recipient, long now, long claimedAt);

    /** Dismisses a letter, keeping the row. */
    void delete(long id, long deletedAt);

    /** Erases a letter for good. */
    void hardDelete(long id);

    /**
     * Dismisses every visible claimed letter of {@code recipient}.
     *
     * @return how many were dismissed
     */
    int deleteClaimed(@NotNull UUID recipient, long deletedAt);

    // -- cleanup ---------------------------------------------------------------------------

    /**
     * Erases letters dismissed before {@code cutoff}.
     *
     * @return how many were erased
     */
    int purgeDeletedBefore(long cutoff);

    /**
     * Erases claimed letters sent before {@code cutoff}.
     *
     * @return how many were erased
     */
    int deleteClaimedBefore(long cutoff);

    /**
     * Erases visible unclaimed letters sent before {@code cutoff}, contents and all.
     *
     * @return how many were erased
     */
    int deleteUnclaimedBefore(long cutoff);

    // -- mail log --------------------------------------------------------------------------

    /** Appends a line to the mail log. */
    void log(@NotNull MailLog entry);

    /** The latest log lines about or by {@code subject}, newest first, at most {@code limit}. */
    @NotNull List<MailLog> findLog(@NotNull UUID subject, int limit);

    /**
     * Drops log lines written before {@code cutoff}.
     *
     * @return how many were dropped
     */
    int purgeLogBefore(long cutoff);

    // -- known players ---------------------------------------------------------------------

    /** Records a player's current name and when they were last seen. */
    void rememberPlayer(@NotNull UUID uuid, @NotNull String name, long lastSeen);

    /** Every player this server has seen. */
    @NotNull List<UUID> knownPlayers();

    /** Whether this server has seen the player before. */
    boolean isKnownPlayer(@NotNull UUID uuid);

    /** A known player by name, ignoring case. */
    @NotNull Optional<UUID> findPlayerByName(@NotNull String name);

    /** The known names of the given players; unknown players are left out. */
    @NotNull Map<UUID, String> findPlayerNames(@NotNull Collection<UUID> uuids);

    /** The newest letters server-wide, at most {@code limit}. */
    @NotNull List<Mail> findAllHistory(int limit);

    // -- blocked senders -------------------------------------------------------------------

    /**
     * Stops {@code blocked} from sending mail to {@code owner}.
     *
     * @return {@code true} when the block was added, {@code false} when it already existed
     */
    boolean block(@NotNull UUID owner, @NotNull UUID blocked, long at);

    /**
     * Lifts a block.
     *
     * @return {@code true} when there was a block to lift
     */
    boolean unblock(@NotNull UUID owner, @NotNull UUID blocked);

    /** Whether {@code owner} has blocked {@code sender}. */
    boolean isBlocked(@NotNull UUID owner, @NotNull UUID sender);
}
