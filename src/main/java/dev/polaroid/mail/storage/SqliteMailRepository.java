/*
 * Stores mail, a mail action log, known player names and per-player sender blocks in SQL tables
 * reached through a Database. Each public method takes a fresh connection, prepares one statement,
 * binds its parameters in placeholder order, runs it and maps the rows, turning any SQLException
 * into a StorageException. Mail is never removed by the player-facing calls: a non-zero deleted_at
 * hides it, and a claim clears its items and money while keeping the original copies. Only the
 * age-based cleanup methods and hardDelete physically remove rows. The shared column constants,
 * bindInsert and readMail keep every mails read and write on one column order.
 */
package dev.polaroid.mail.storage;

import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailAction;
import dev.polaroid.mail.mail.MailLog;
import dev.polaroid.mail.mail.MailRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/** {@link MailRepository} backed by a SQL {@link Database}. Synchronous — call it async. */
public final class SqliteMailRepository implements MailRepository {

    /**
     * Supplies the connection that each call opens and closes in its own try-with-resources, and
     * the dialect read once by the constructor.
     */
    private final Database database;
    /**
     * Dialect-built SQL: only these three statements vary by database, while the rest are fixed
     * strings.
     */
    private final String rememberPlayerSql;
    private final String findPlayerByNameSql;
    private final String blockSql;

    public SqliteMailRepository(@NotNull Database database) {
        this.database = database;

        // The dialect-shaped SQL is built once here, then reused for every call.
        SqlDialect dialect = database.dialect();
        // The placeholder order uuid, name, last_seen is the order in which rememberPlayer binds
        // its three values.
        this.rememberPlayerSql = dialect.upsert(
                "known_players", "uuid, name, last_seen", "?, ?, ?", "uuid", "name", "last_seen");
        // The dialect's case-insensitive comparison carries the single placeholder that
        // findPlayerByName binds. Because of LIMIT 1, only one UUID comes back even when several
        // stored names match.
        this.findPlayerByNameSql = "SELECT uuid FROM known_players WHERE "
                + dialect.nameEqualsIgnoreCase() + " LIMIT 1";
        // block reports success only when executeUpdate returns more than zero. Whether a repeated
        // block of the same owner and blocked pair returns false therefore depends on this
        // statement reporting zero rows for the ignored insert.
        this.blockSql = dialect.insertIgnore(
                "blocked_senders", "owner, blocked, blocked_at", "?, ?, ?", "owner, blocked");
    }

    /**
     * Returns a copy of the mail carrying the database-generated id rather than the id passed in.
     */
    @Override
    public @NotNull Mail insert(@NotNull Mail mail) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(INSERT_MAIL, Statement.RETURN_GENERATED_KEYS)) {
            bindInsert(statement, mail);
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                // Only the first generated key is read. If the driver returns no key row, the copy
                // gets id 0.
                return mail.withId(keys.next() ? keys.getLong(1) : 0L);
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not save mail for " + mail.recipient(), exception);
        }
    }

    @Override
    public int insertAll(@NotNull List<Mail> mails) {
        // An empty list returns 0 without opening a connection or a transaction.
        if (mails.isEmpty()) return 0;

        try (Connection connection = database.connection()) {
            // The previous auto-commit mode is saved, and the finally block restores it after
            // commit or rollback, so the connection leaves in the mode it arrived in.
            boolean previousAutoCommit = connection.getAutoCommit();
            // With auto-commit off, the whole batch is one transaction, so either every mail is
            // saved or none is.
            connection.setAutoCommit(false);
            try (PreparedStatement statement = connection.prepareStatement(INSERT_MAIL)) {
                for (Mail mail : mails) {
                    bindInsert(statement, mail);
                    statement.addBatch();
                }
                int inserted = 0;
                // A batch count can be negative when the driver knows a row ran but not how many
                // it changed. Such an entry is counted as one row, so counts of 1, -2 and 1 add up
                // to 3.
                for (int row : statement.executeBatch()) {
                    inserted += row >= 0 ? row : 1;
                }
                connection.commit();
                return inserted;
            } catch (SQLException exception) {
                // Rolls back the partial batch, then rethrows so the outer catch wraps the error
                // with the mail count.
                connection.rollback();
                throw exception;
            } finally {
                connection.setAutoCommit(previousAutoCommit);
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not save " + mails.size() + " mails", exception);
        }
    }

    @Override
    public @NotNull List<Mail> findInbox(@NotNull UUID recipient, long now) {
        // Inbox means not dismissed and already delivered, claimed or not. A mail with deliver_at
        // 500 stays hidden at now 400 and appears at now 500.
        return queryByRecipient(SELECT_COLUMNS
                + "WHERE recipient_uuid = ? AND deleted_at = 0 AND deliver_at <= ?" + ORDER_NEWEST_FIRST, recipient, now);
    }

    @Override
    public @NotNull List<Mail> findPending(@NotNull UUID recipient, long now) {
        // Same as the inbox, but also unclaimed. countPending and markAllClaimed use this exact
        // filter, so for the same now they see the same rows.
        return queryByRecipient(SELECT_COLUMNS
                + "WHERE recipient_uuid = ? AND deleted_at = 0 AND claimed = 0 AND deliver_at <= ?" + ORDER_NEWEST_FIRST, recipient, now);
    }

    @Override
    public @NotNull List<Mail> findHistory(@NotNull UUID recipient) {
        // Has no deleted_at or deliver_at filter, so dismissed and not-yet-delivered mail are both
        // included.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        SELECT_COLUMNS + "WHERE recipient_uuid = ?" + ORDER_NEWEST_FIRST)) {
            statement.setString(1, recipient.toString());
            return readAll(statement);
        } catch (SQLException exception) {
            throw new StorageException("Could not read the history of " + recipient, exception);
        }
    }

    @Override
    public int countPending(@NotNull UUID recipient, long now) {
        // Counts the rows findPending would return for the same recipient and now.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT COUNT(*) FROM mails WHERE recipient_uuid = ? AND deleted_at = 0 AND claimed = 0 AND deliver_at <= ?")) {
            statement.setString(1, recipient.toString());
            statement.setLong(2, now);
            try (ResultSet results = statement.executeQuery()) {
                // COUNT(*) always yields one row. The 0 fallback only covers a driver that returns
                // none.
                return results.next() ? results.getInt(1) : 0;
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not count the inbox of " + recipient, exception);
        }
    }

    @Override
    public @NotNull Optional<Mail> find(long id) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(SELECT_COLUMNS + "WHERE id = ?")) {
            statement.setLong(1, id);
            try (ResultSet results = statement.executeQuery()) {
                // Ids are unique per row, so only the first row is read. An unknown id gives an
                // empty Optional rather than an exception.
                return results.next() ? Optional.of(readMail(results)) : Optional.empty();
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not read mail " + id, exception);
        }
    }

    @Override
    public @NotNull List<Mail> findUnclaimedBefore(long cutoff) {
        // Tests created_at rather than deliver_at, and the comparison is strict: with cutoff 1000,
        // a mail created at 1000 is not returned. deleteUnclaimedBefore uses the same filter, so a
        // caller can read these rows and then delete them.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        SELECT_COLUMNS + "WHERE deleted_at = 0 AND claimed = 0 AND created_at < ?")) {
            statement.setLong(1, cutoff);
            return readAll(statement);
        } catch (SQLException exception) {
            throw new StorageException("Could not read expiring mail", exception);
        }
    }

    /** Runs a "recipient + now" query and reads the rows. */
    private List<Mail> queryByRecipient(String sql, UUID recipient, long now) {
        // The sql must have the recipient placeholder first and the now placeholder second, as in
        // findInbox and findPending.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, recipient.toString());
            statement.setLong(2, now);
            return readAll(statement);
        } catch (SQLException exception) {
            // Both findInbox and findPending fail with this same inbox message.
            throw new StorageException("Could not read the inbox of " + recipient, exception);
        }
    }

    /** Runs a prepared statement and collects every row as a {@link Mail}. */
    private List<Mail> readAll(PreparedStatement statement) throws SQLException {
        // Closes only the result set. The statement and connection stay owned by the caller's
        // try-with-resources.
        try (ResultSet results = statement.executeQuery()) {
            List<Mail> mails = new ArrayList<>();
            while (results.next()) {
                mails.add(readMail(results));
            }
            return mails;
        }
    }

    @Override
    public void markClaimed(long id, long claimedAt) {
        // A claim empties items_data and money but leaves original_items and original_money
        // untouched, so the mail still records what was sent. Nothing checks claimed = 0 here, and
        // an unknown id updates no row without raising an error.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "UPDATE mails SET claimed = 1, items_data = NULL, money = 0, claimed_at = ? WHERE id = ?")) {
            statement.setLong(1, claimedAt);
            statement.setLong(2, id);
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not claim mail " + id, exception);
        }
    }

    @Override
    public int markAllClaimed(@NotNull UUID recipient, long now, long claimedAt) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "UPDATE mails SET claimed = 1, items_data = NULL, money = 0, claimed_at = ? WHERE recipient_uuid = ? AND deleted_at = 0 AND claimed = 0 AND deliver_at <= ?")) {
            statement.setLong(1, claimedAt);
            statement.setString(2, recipient.toString());
            statement.setLong(3, now);
            return statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not claim the inbox of " + recipient, exception);
        }
    }

    @Override
    public void delete(long id, long deletedAt) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "UPDATE mails SET deleted_at = ? WHERE id = ?")) {
            statement.setLong(1, deletedAt);
            statement.setLong(2, id);
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not dismiss mail " + id, exception);
        }
    }

    @Override
    public void hardDelete(long id) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "DELETE FROM mails WHERE id = ?")) {
            statement.setLong(1, id);
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not delete mail " + id, exception);
        }
    }

    @Override
    public int deleteClaimed(@NotNull UUID recipient, long deletedAt) {
        // Dismisses only claimed, still-visible mail. Unclaimed mail keeps its items and money in
        // the inbox.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "UPDATE mails SET deleted_at = ? WHERE recipient_uuid = ? AND deleted_at = 0 AND claimed = 1")) {
            statement.setLong(1, deletedAt);
            statement.setString(2, recipient.toString());
            return statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not clear the receipts of " + recipient, exception);
        }
    }

    // -------------------------------------------------------------- cleanup

    @Override
    public int purgeDeletedBefore(long cutoff) {
        // deleted_at > 0 selects only dismissed rows, and their age is taken from the dismissal
        // time, not the creation time.
        return deleteBefore("DELETE FROM mails WHERE deleted_at > 0 AND deleted_at < ?",
                cutoff, "dismissed");
    }

    @Override
    public int deleteClaimedBefore(long cutoff) {
        // Claimed rows are aged by created_at and removed whether or not they were dismissed.
        return deleteBefore("DELETE FROM mails WHERE claimed = 1 AND created_at < ?",
                cutoff, "claimed");
    }

    @Override
    public int deleteUnclaimedBefore(long cutoff) {
        // Only visible, unclaimed rows older than the cutoff are removed; dismissed ones are left
        // for purgeDeletedBefore.
        return deleteBefore("DELETE FROM mails WHERE deleted_at = 0 AND claimed = 0 AND created_at < ?",
                cutoff, "unclaimed");
    }

    /** Runs a cleanup {@code sql} with the cutoff, and reports how many rows were removed. */
    private int deleteBefore(String sql, long cutoff, String what) {
        // Every cleanup statement must have exactly one placeholder, the cutoff. The return value
        // is the number of rows deleted, and the word passed in only shapes the error message.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setLong(1, cutoff);
            return statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not delete expired " + what + " mail", exception);
        }
    }

    // -------------------------------------------------------------- mail_log

    @Override
    public void log(@NotNull MailLog entry) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement("""
                        INSERT INTO mail_log (at, action, mail_id, actor_uuid, actor_name,
                                              subject_uuid, subject_name, summary)
                        VALUES (?, ?, ?, ?, ?, ?, ?, ?)
                        """)) {
            // The bind order follows the column list of the INSERT above.
            statement.setLong(1, entry.at());
            statement.setString(2, entry.action().name());
            // mail_id is always written as a long, so an entry has no null mail id.
            statement.setLong(3, entry.mailId());
            // A null actor or subject is stored as SQL NULL, and readLog maps NULL back to null.
            statement.setString(4, entry.actor() == null ? null : entry.actor().toString());
            statement.setString(5, entry.actorName());
            statement.setString(6, entry.subject() == null ? null : entry.subject().toString());
            statement.setString(7, entry.subjectName());
            statement.setString(8, entry.summary());
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not append to the mail log", exception);
        }
    }

    @Override
    public @NotNull List<MailLog> findLog(@NotNull UUID subject, int limit) {
        // Every entry where the player is either the actor or the subject, newest first.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement("""
                        SELECT id, at, action, mail_id, actor_uuid, actor_name,
                               subject_uuid, subject_name, summary
                        FROM mail_log
                        WHERE subject_uuid = ? OR actor_uuid = ?
                        ORDER BY at DESC, id DESC
                        LIMIT ?
                        """)) {
            // The same UUID fills both placeholders, so the player matches as either the subject
            // or the actor.
            statement.setString(1, subject.toString());
            statement.setString(2, subject.toString());
            // The limit is clamped to at least 1, so 0 or -5 still returns the single newest
            // entry.
            statement.setInt(3, Math.max(1, limit));
            try (ResultSet results = statement.executeQuery()) {
                List<MailLog> entries = new ArrayList<>();
                while (results.next()) {
                    entries.add(readLog(results));
                }
                return entries;
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not read the mail log of " + subject, exception);
        }
    }

    @Override
    public int purgeLogBefore(long cutoff) {
        return deleteBefore("DELETE FROM mail_log WHERE at < ?", cutoff, "log");
    }

    // -------------------------------------------------------------- known_players

    @Override
    public void rememberPlayer(@NotNull UUID uuid, @NotNull String name, long lastSeen) {
        // Binds in the uuid, name, last_seen order that the constructor gave the dialect's upsert.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(rememberPlayerSql)) {
            statement.setString(1, uuid.toString());
            statement.setString(2, name);
            statement.setLong(3, lastSeen);
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not remember player " + name, exception);
        }
    }

    @Override
    public @NotNull List<UUID> knownPlayers() {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement("SELECT uuid FROM known_players");
                ResultSet results = statement.executeQuery()) {
            List<UUID> players = new ArrayList<>();
            while (results.next()) {
                // A stored uuid that is not a valid UUID makes UUID.fromString throw
                // IllegalArgumentException, which is not wrapped as a StorageException.
                players.add(UUID.fromString(results.getString(1)));
            }
            return players;
        } catch (SQLException exception) {
            throw new StorageException("Could not list known players", exception);
        }
    }

    @Override
    public boolean isKnownPlayer(@NotNull UUID uuid) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT 1 FROM known_players WHERE uuid = ? LIMIT 1")) {
            statement.setString(1, uuid.toString());
            try (ResultSet results = statement.executeQuery()) {
                // Existence is decided by whether any row comes back; the selected value itself is
                // never read.
                return results.next();
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not look up player " + uuid, exception);
        }
    }

    @Override
    public @NotNull Optional<UUID> findPlayerByName(@NotNull String name) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(findPlayerByNameSql)) {
            statement.setString(1, name);
            try (ResultSet results = statement.executeQuery()) {
                // Returns the first matching UUID, so a name shared by several rows resolves to
                // whichever row the database returns first.
                return results.next() ? Optional.of(UUID.fromString(results.getString(1))) : Optional.empty();
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not look up player " + name, exception);
        }
    }

    @Override
    public @NotNull Map<UUID, String> findPlayerNames(@NotNull Collection<UUID> uuids) {
        // Returns early for an empty collection, which would otherwise produce an invalid IN ()
        // clause.
        if (uuids.isEmpty()) return Map.of();

        // One round trip for all the UUIDs, not one per row.
        // The placeholders are synthesised, not user input — the count is the only varying
        // part, and every value still travels the prepared-statement parameters.
        String placeholders = String.join(",", Collections.nCopies(uuids.size(), "?"));
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT uuid, name FROM known_players WHERE uuid IN (" + placeholders + ")")) {
            // Parameter indexes start at 1 and follow the collection's iteration order, one per
            // placeholder. A duplicated UUID is bound twice but still yields one map entry.
            int index = 1;
            for (UUID uuid : uuids) {
                statement.setString(index++, uuid.toString());
            }
            try (ResultSet results = statement.executeQuery()) {
                // UUIDs with no known_players row are simply missing from the map, so callers must
                // handle absent keys.
                Map<UUID, String> names = new HashMap<>();
                while (results.next()) {
                    names.put(UUID.fromString(results.getString(1)), results.getString(2));
                }
                return names;
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not look up " + uuids.size() + " player names", exception);
        }
    }

    @Override
    public @NotNull List<Mail> findAllHistory(int limit) {
        // Has no WHERE clause: dismissed, claimed and undelivered mail of all recipients are
        // included, newest first.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        SELECT_COLUMNS + ORDER_NEWEST_FIRST + " LIMIT ?")) {
            // As in findLog, a limit of 0 or less becomes 1.
            statement.setInt(1, Math.max(1, limit));
            return readAll(statement);
        } catch (SQLException exception) {
            throw new StorageException("Could not read the global mail history", exception);
        }
    }

    // -------------------------------------------------------------- blocked_senders

    @Override
    public boolean block(@NotNull UUID owner, @NotNull UUID blocked, long at) {
        // The ignore-on-conflict shape is dialect-shaped once in the constructor.
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(blockSql)) {
            statement.setString(1, owner.toString());
            statement.setString(2, blocked.toString());
            statement.setLong(3, at);
            // True only when a new block row was written.
            return statement.executeUpdate() > 0;
        } catch (SQLException exception) {
            throw new StorageException("Could not block " + blocked + " for " + owner, exception);
        }
    }

    @Override
    public boolean unblock(@NotNull UUID owner, @NotNull UUID blocked) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "DELETE FROM blocked_senders WHERE owner = ? AND blocked = ?")) {
            statement.setString(1, owner.toString());
            statement.setString(2, blocked.toString());
            // True only when a block existed and was removed, so unblocking an unblocked sender
            // gives false.
            return statement.executeUpdate() > 0;
        } catch (SQLException exception) {
            throw new StorageException("Could not unblock " + blocked + " for " + owner, exception);
        }
    }

    @Override
    public boolean isBlocked(@NotNull UUID owner, @NotNull UUID sender) {
        try (Connection connection = database.connection();
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT 1 FROM blocked_senders WHERE owner = ? AND blocked = ? LIMIT 1")) {
            statement.setString(1, owner.toString());
            statement.setString(2, sender.toString());
            try (ResultSet results = statement.executeQuery()) {
                // Blocking is per direction: only rows owned by the given owner are checked.
                return results.next();
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not read the block list of " + owner, exception);
        }
    }

    // -------------------------------------------------------------- helpers

    /** The explicit-column {@code INSERT} shared by {@link #insert} and {@link #insertAll}. */
    private static final String INSERT_MAIL = """
            INSERT INTO mails (recipient_uuid, sender_uuid, sender_name, anonymous, is_admin_mail,
                               subject, message, items_data, money, original_items, original_money,
                               claimed, created_at, deliver_at, claimed_at, category, commands,
                               free_slots)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """;

    /** The shared column list of the {@code mails} reads. */
    private static final String SELECT_COLUMNS = """
            SELECT id, recipient_uuid, sender_uuid, sender_name, anonymous, is_admin_mail,
                   subject, message, items_data, money, original_items, original_money,
                   claimed, created_at, deliver_at, claimed_at, category, deleted_at, commands,
                   free_slots
            FROM mails
            """;

    /**
     * id DESC breaks ties between mails created at the same time, so the order is stable across
     * calls.
     */
    private static final String ORDER_NEWEST_FIRST = " ORDER BY created_at DESC, id DESC";

    /** {@code AND deleted_at = 0} — the filter that hides dismissed mail. */
    private static final String VISIBLE = " AND deleted_at = 0";

    /**
     * Indexes 1 to 18 follow the column list of INSERT_MAIL. id is left to the database, and
     * deleted_at is not written here.
     */
    private static void bindInsert(PreparedStatement statement, Mail mail) throws SQLException {
        statement.setString(1, mail.recipient().toString());
        // A mail without a sender is stored with a NULL sender_uuid, which readMail turns back
        // into null.
        statement.setString(2, mail.sender() == null ? null : mail.sender().toString());
        statement.setString(3, mail.senderName());
        statement.setBoolean(4, mail.anonymous());
        statement.setBoolean(5, mail.adminMail());
        statement.setString(6, mail.subject());
        statement.setString(7, mail.message());
        statement.setString(8, mail.itemsData());
        statement.setDouble(9, mail.money());
        statement.setString(10, mail.originalItemsData());
        statement.setDouble(11, mail.originalMoney());
        statement.setBoolean(12, mail.claimed());
        statement.setLong(13, mail.createdAt());
        statement.setLong(14, mail.deliverAt());
        statement.setLong(15, mail.claimedAt());
        statement.setString(16, mail.category());
        statement.setString(17, mail.commands());
        statement.setInt(18, mail.freeSlots());
    }

    /** Maps the current row of a {@code mails} result set onto a {@link Mail}. */
    private static Mail readMail(ResultSet results) throws SQLException {
        // sender_uuid is read first because it may be NULL, and UUID.fromString is only called on
        // a non-null value.
        String sender = results.getString("sender_uuid");
        return new Mail(
                results.getLong("id"),
                UUID.fromString(results.getString("recipient_uuid")),
                sender == null ? null : UUID.fromString(sender),
                results.getString("sender_name"),
                results.getBoolean("anonymous"),
                results.getBoolean("is_admin_mail"),
                results.getString("subject"),
                results.getString("message"),
                results.getString("items_data"),
                results.getDouble("money"),
                results.getString("original_items"),
                results.getDouble("original_money"),
                results.getBoolean("claimed"),
                results.getLong("created_at"),
                results.getLong("deliver_at"),
                results.getLong("claimed_at"),
                results.getString("category"),
                results.getLong("deleted_at"),
                results.getString("commands"),
                results.getInt("free_slots"));
    }

    /** Maps the current row of a {@code mail_log} result set onto a {@link MailLog}. */
    private static MailLog readLog(ResultSet results) throws SQLException {
        // Both UUID columns may be NULL and are mapped to null instead of being parsed.
        String actor = results.getString("actor_uuid");
        String subject = results.getString("subject_uuid");
        // The action is stored by name in log(), so a name that no longer matches a MailAction
        // constant makes valueOf throw IllegalArgumentException while reading.
        return new MailLog(
                results.getLong("id"),
                results.getLong("at"),
                MailAction.valueOf(results.getString("action")),
                results.getLong("mail_id"),
                actor == null ? null : UUID.fromString(actor),
                results.getString("actor_name"),
                subject == null ? null : UUID.fromString(subject),
                results.getString("subject_name"),
                results.getString("summary"));
    }
}
