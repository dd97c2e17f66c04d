package dev.polaroid.mail.storage;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Assumptions;

/**
 * The databases the storage tests run on: a SQLite file, or the MySQL database named by the
 * {@code POLAROIDMAIL_MYSQL_*} environment variables (.ci/run starts a MariaDB and sets them).
 */
public final class TestDatabases {

    private TestDatabases() { }

    /**
     * The MySQL connection as data.yml's {@code mysql} keys, its tables dropped so a test starts
     * empty. Without the variables the test is skipped, or fails when {@code CI=true}.
     */
    public static Map<String, Object> mysql() throws SQLException {
        Map<String, Object> keys = new LinkedHashMap<>();
        for (String key : new String[]{"host", "port", "database", "username", "password"}) {
            // Each key is upper-cased, except username, which reads _USER. For example, port
            // becomes POLAROIDMAIL_MYSQL_PORT.
            String value = System.getenv("POLAROIDMAIL_MYSQL_" + (key.equals("username") ? "USER" : key.toUpperCase()));
            if (value == null) {
                if ("true".equals(System.getenv("CI"))) {
                    // fail and abort both throw, so a null value never reaches keys.
                    fail("POLAROIDMAIL_MYSQL_* is not set: the MySQL tests must run in CI (.ci/run sets it)");
                }
                Assumptions.abort("no MySQL database: set POLAROIDMAIL_MYSQL_HOST, _PORT, _DATABASE, _USER, _PASSWORD");
            }
            // port is stored as an Integer because open casts it to one. A non-numeric value
            // throws NumberFormatException.
            keys.put(key, key.equals("port") ? Integer.parseInt(value) : value);
        }
        try (Database database = open(keys); Connection connection = database.connection();
                Statement statement = connection.createStatement()) {
            // Every table the schema creates must be listed here, or rows from an earlier test
            // survive into the next.
            statement.execute("DROP TABLE IF EXISTS mails, known_players, mail_blocks, pending_attachments,"
                    + " code_redemptions, blocked_senders, mail_log");
        }
        return keys;
    }

    /** An empty database of the dialect with the plugin's schema; SQLite's file is in {@code folder}. */
    static Database open(SqlDialect dialect, Path folder) throws SQLException {
        // @TempDir gives each test a new folder, so the SQLite file starts empty too.
        Database database = dialect == SqlDialect.SQLITE ? new Database(folder.resolve("mail.db")) : open(mysql());
        database.createSchema();
        return database;
    }

    private static Database open(Map<String, Object> keys) {
        return Database.mysql((String) keys.get("host"), (Integer) keys.get("port"), (String) keys.get("database"),
                (String) keys.get("username"), (String) keys.get("password"), 2);
    }
}
