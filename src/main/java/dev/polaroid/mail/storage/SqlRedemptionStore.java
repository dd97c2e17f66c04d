/*
 * Keeps track of which player has redeemed which code in the code_redemptions table, with one row
 * per code and player UUID. Each method takes a connection from the database, runs one prepared
 * statement, and closes both before it returns. Any SQLException is rethrown as a StorageException
 * that names the code. The insert goes through the dialect's insert-ignore form, so a second
 * redemption by the same player is skipped rather than raising an error.
 */
package dev.polaroid.mail.storage;

import dev.polaroid.mail.api.RedemptionStore;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class SqlRedemptionStore implements RedemptionStore {

    private final Database database;

    public SqlRedemptionStore(@NotNull Database database) {
        this.database = database;
    }

    @Override
    public boolean hasRedeemed(@NotNull UUID player, @NotNull String codeId) {
        try (var connection = database.connection();
             var statement = connection.prepareStatement(
                 "SELECT 1 FROM code_redemptions WHERE code_id = ? AND uuid = ? LIMIT 1")) {
            statement.setString(1, codeId);
            // The UUID is bound as its string form, and all four queries bind it the same way, so
            // their rows match.
            statement.setString(2, player.toString());
            try (ResultSet results = statement.executeQuery()) {
                // Only the existence of a row matters here, which is why LIMIT 1 lets the query
                // stop at the first match.
                return results.next();
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not read redemptions of code " + codeId, exception);
        }
    }

    //Returns whether a new redemption was recorded; an existing one for this player and code is left as it is.
    @Override
    public boolean redeem(@NotNull UUID player, @NotNull String codeId, long at) {
        String sql = database.dialect().insertIgnore("code_redemptions",
            "code_id, uuid, redeemed_at", "?, ?, ?", "code_id, uuid");
        try (var connection = database.connection();
             var statement = connection.prepareStatement(sql)) {
            statement.setString(1, codeId);
            statement.setString(2, player.toString());
            statement.setLong(3, at);
            return statement.executeUpdate() > 0;
        } catch (SQLException exception) {
            throw new StorageException("Could not record a redemption of code " + codeId, exception);
        }
    }

    @Override
    public int timesRedeemed(@NotNull String codeId) {
        try (var connection = database.connection();
             var statement = connection.prepareStatement(
                 "SELECT COUNT(*) FROM code_redemptions WHERE code_id = ?")) {
            statement.setString(1, codeId);
            try (ResultSet results = statement.executeQuery()) {
                // COUNT(*) counts across every player and yields one row even when there are none,
                // so the zero fallback is only a guard.
                return results.next() ? results.getInt(1) : 0;
            }
        } catch (SQLException exception) {
            throw new StorageException("Could not count redemptions of code " + codeId, exception);
        }
    }

    @Override
    public void forget(@NotNull UUID player, @NotNull String codeId) {
        try (var connection = database.connection();
             var statement = connection.prepareStatement(
                 "DELETE FROM code_redemptions WHERE code_id = ? AND uuid = ?")) {
            statement.setString(1, codeId);
            statement.setString(2, player.toString());
            // Removing the row lets the player redeem the code again. Deleting a row that does not
            // exist is no error, since the affected count is ignored.
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new StorageException("Could not undo a redemption of code " + codeId, exception);
        }
    }
}
