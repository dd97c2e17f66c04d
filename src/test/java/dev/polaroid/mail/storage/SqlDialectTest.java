/*
 * On SQLite and MySQL alike, checks through the storage classes that an upsert overwrites an
 * existing row's other columns. It also checks that an insert-ignore keeps the first row and
 * reports through its boolean whether it added one. Then it runs the dialect's upsert SQL by hand
 * with a key that is already present.
 */
package dev.polaroid.mail.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.polaroid.mail.block.MailBlockStore;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The dialect's upsert and insert-ignore, run by the storage classes on each database. */
class SqlDialectTest {

    private static final UUID STEVE = UUID.randomUUID();
    private static final UUID ALEX = UUID.randomUUID();

    @TempDir
    Path folder;

    @ParameterizedTest
    @EnumSource(SqlDialect.class)
    void upsertUpdatesTheNamedColumnsOfTheRowThere(SqlDialect dialect) throws Exception {
        try (Database database = TestDatabases.open(dialect, folder)) {
            SqliteMailRepository repository = new SqliteMailRepository(database);
            repository.rememberPlayer(STEVE, "Steve", 1L);
            // The same UUID again, so the row is updated rather than added. The list stays one
            // player long, and only the new name is found, in any case.
            repository.rememberPlayer(STEVE, "Stevie", 2L);
            assertEquals(List.of(STEVE), repository.knownPlayers());
            assertEquals(Optional.of(STEVE), repository.findPlayerByName("STEVIE"));
            assertEquals(Optional.empty(), repository.findPlayerByName("Steve"));

            MailBlockStore mailboxes = new MailBlockStore(database);
            mailboxes.save(new MailBlockStore.Entry("world", 1, 64, -2, STEVE, 1L, 90f));
            // Same world and coordinates as the save above: the row takes Alex as owner, the later
            // time and the 180 rotation. The next save at y 65 stores a null owner.
            mailboxes.save(new MailBlockStore.Entry("world", 1, 64, -2, ALEX, 2L, 180f));
            mailboxes.save(new MailBlockStore.Entry("world", 1, 65, -2, null, 3L, 0f));
            assertEquals(List.of(new MailBlockStore.Entry("world", 1, 64, -2, ALEX, 2L, 180f),
                    new MailBlockStore.Entry("world", 1, 65, -2, null, 3L, 0f)), mailboxes.loadAll());
        }
    }

    @ParameterizedTest
    @EnumSource(SqlDialect.class)
    void insertIgnoreKeepsTheFirstRowAndSaysSo(SqlDialect dialect) throws Exception {
        try (Database database = TestDatabases.open(dialect, folder)) {
            SqliteMailRepository repository = new SqliteMailRepository(database);
            assertTrue(repository.block(STEVE, ALEX, 1L));
            // The same pair again returns false, while the reversed pair is a new row and returns
            // true.
            assertFalse(repository.block(STEVE, ALEX, 2L));
            assertTrue(repository.block(ALEX, STEVE, 3L));
            assertTrue(repository.isBlocked(STEVE, ALEX));

            SqlRedemptionStore redemptions = new SqlRedemptionStore(database);
            assertTrue(redemptions.redeem(STEVE, "spring", 1L));
            // A second redemption of "spring" by Steve is refused, but Alex's counts, giving 2 in
            // all.
            assertFalse(redemptions.redeem(STEVE, "spring", 2L));
            assertTrue(redemptions.redeem(ALEX, "spring", 3L));
            assertEquals(2, redemptions.timesRedeemed("spring"));

            // An upsert with nothing to update is an insert-ignore.
            String sql = dialect.upsert("code_redemptions", "code_id, uuid, redeemed_at", "?, ?, ?", "code_id, uuid");
            try (Connection connection = database.connection(); PreparedStatement insert = connection.prepareStatement(sql)) {
                insert.setString(1, "spring");
                insert.setString(2, STEVE.toString());
                insert.setLong(3, 4L);
                // Steve's "spring" row already exists from the redemption above, so no row is
                // inserted or changed on either database.
                assertEquals(0, insert.executeUpdate());
            }
            // The count is still 2, so the hand-run statement added nothing.
            assertEquals(2, redemptions.timesRedeemed("spring"));
        }
    }
}
