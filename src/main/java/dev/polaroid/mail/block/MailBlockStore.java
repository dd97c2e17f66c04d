package dev.polaroid.mail.block;

import dev.polaroid.mail.storage.Database;
import dev.polaroid.mail.storage.StorageException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The placed mailboxes, one row of {@code mail_blocks} each.
 *
 * <p>Calls are synchronous JDBC and throw {@link StorageException}, so run them off the main
 * thread once the server is up.</p>
 */
public final class MailBlockStore {

    /**
     * One placed mailbox.
     *
     * @param world    the world name
     * @param x        block x
     * @param y        block y
     * @param z        block z
     * @param placedBy who placed it, or {@code null} when unknown
     * @param placedAt when it was placed, in epoch milliseconds
     * @param yaw      the placing player's yaw, which the mailbox faces
     */
    public record Entry(@NotNull String world, int x, int y, int z,
                        @Nullable UUID placedBy, long placedAt, float yaw) {
    }

    private final Database database;

    public MailBlockStore(@NotNull Database database) {
        this.database = database;
    }

    /** Every stored mailbox. */
    public @NotNull List<Entry> loadAll() {
        try (var connection = database.connection();
             var statement = connection.prepareStatement(
                 "SELECT world, x, y, z, placed_by, placed_at, yaw FROM mail_blocks");
             ResultSet rows = statement.executeQuery()) {
            List<Entry> entries = new ArrayList<>();
            while (rows.next()) {
                entries.add(new Entry(rows.getString(1), rows.getInt(2), rows.getInt(3), rows.getInt(4),
                    rows.getString(5) == null ? null : UUID.fromString(rows.getString(5)), rows.getLong(6), rows.getFloat(7)));
            }
            return entries;
        } catch (SQLException exception) {
            throw new StorageException("Could not read the mailboxes", exception);
        }
    }

    /** Stores a mailbox, replacing one at the same position. */
    public void save(@NotNull Entry entry) {
        String sql = database.dialect().upsert("mail_blocks",
            "world, x, y, z, placed_by, placed_at, yaw", "?, ?, ?, ?, ?, ?, ?",
            "world, x, y, z", "placed_by", "placed_at", "yaw");
        try (var connection = database.connection();
             var statement = connection.prepareStatement(sql)) {
            statement.setString(1, entry.world());
            statement.setInt(2, entry.x());
            statement.setInt(3, entry.y());
            statement.setInt(4, entry.z());
            statement.setString(5, entry.placedBy() == null ? null : entry.placedBy().toString());
            statement.setLong(6, entry.placedAt());
            statement.setFloat(7, entry.yaw());
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not store the mailbox at " + describe(entry.world(),
                entry.x(), entry.y(), entry.z()), exception);
        }
    }

    /** Forgets the mailbox at a position; nothing happens when there is none. */
    public void delete(@NotNull String world, int x, int y, int z) {
        try (var connection = database.connection();
             var statement = connection.prepareStatement(
                 "DELETE FROM mail_blocks WHERE world = ? AND x = ? AND y = ? AND z = ?")) {
            statement.setString(1, world);
            statement.setInt(2, x);
            statement.setInt(3, y);
            statement.setInt(4, z);
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not remove the mailbox at " + describe(world, x, y, z), exception);
        }
    }

    private static String describe(String world, int x, int y, int z) {
        return world + ' ' + x + ' ' + y + ' ' + z;
    }
}
