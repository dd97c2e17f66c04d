/*
 * Opens a Hikari connection pool for either SQLite, through the public constructor, or MySQL,
 * through the static factory. Both paths end in the private constructor, which records the dialect
 * and starts the pool. createSchema does all its work on one borrowed connection, in order: create
 * tables, add missing columns, then create indexes. Indexes come last because
 * idx_recipient_pending covers deliver_at, which an older mails table only gains during migration.
 * Other code borrows connections through connection(), and close() shuts the pool.
 */
package dev.polaroid.mail.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Owns the JDBC connection pool and the schema.
 *
 * <p>SQLite uses a single pooled connection; MySQL uses a configurable pool size. The
 * schema is the same in both dialects, only the DDL keywords differ.</p>
 */
public final class Database implements AutoCloseable {

    /**
     * Drives the column type keywords, the table suffix, which index statements run, how columns
     * are listed, and which errors count as an existing index.
     */
    private final SqlDialect dialect;
    private final HikariDataSource dataSource;

    /** Opens (and creates if needed) the SQLite database file at the given path. */
    public Database(@NotNull Path file) {
        // The pool configuration is built before the delegating call, because a this(...) call
        // must be the first statement.
        this(sqliteConfig(file), SqlDialect.SQLITE);
    }

    /** Opens a MySQL pool with {@code poolSize} parallel connections. */
    @NotNull
    public static Database mysql(@NotNull String host,
                                 int port,
                                 @NotNull String database,
                                 @NotNull String username,
                                 @NotNull String password,
                                 int poolSize) {
        HikariConfig config = new HikariConfig();
        config.setPoolName("PolaroidMail");
        config.setDriverClassName("com.mysql.cj.jdbc.Driver");
        // Host, port and database are joined into the URL as given, and the query string sets the
        // driver's character encoding to UTF-8.
        config.setJdbcUrl("jdbc:mysql://" + host + ':' + port + '/' + database
                + "?useUnicode=true&characterEncoding=utf8");
        config.setUsername(username);
        config.setPassword(password);
        // A configured size of zero or less still yields a working pool. For example, 0 becomes 1,
        // and 8 stays 8.
        config.setMaximumPoolSize(Math.max(1, poolSize));
        config.setConnectionTestQuery("SELECT 1");
        return new Database(config, SqlDialect.MYSQL);
    }

    private Database(@NotNull HikariConfig config, @NotNull SqlDialect dialect) {
        this.dialect = dialect;
        // Building the data source from the config starts the pool, so driver or connection
        // problems surface from this constructor.
        this.dataSource = new HikariDataSource(config);
    }

    private static HikariConfig sqliteConfig(Path file) {
        HikariConfig config = new HikariConfig();
        config.setPoolName("PolaroidMail");
        config.setDriverClassName("org.sqlite.JDBC");
        config.setJdbcUrl("jdbc:sqlite:" + file.toAbsolutePath());
        // SQLite allows one writer at a time, so a single connection puts every database use in
        // sequence through the pool.
        config.setMaximumPoolSize(1);
        config.setConnectionTestQuery("SELECT 1");
        // Enable foreign key enforcement.
        config.addDataSourceProperty("foreign_keys", "true");
        return config;
    }

    /** The dialect the pool was opened with. */
    @NotNull
    public SqlDialect dialect() {
        return dialect;
    }

    /**
     * Creates tables and indexes if they do not already exist, and adds columns missing
     * from databases created with an older schema.
     */
    public void createSchema() throws SQLException {
        // Tables must exist before migrate runs, because migrate reads the mails columns and
        // alters that table.
        try (Connection connection = connection(); Statement statement = connection.createStatement()) {
            for (String table : tables()) {
                statement.execute(table);
            }
            // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so columns added to
            // the schema later only reach old databases here.
            migrate(connection, statement);
            for (String index : indexes()) {
                // Each index gets its own try. A duplicate on one index does not stop the rest
                // from being created.
                try {
                    statement.execute(index);
                } catch (SQLException exception) {
                    // MySQL has no "IF NOT EXISTS" for indexes: a duplicate-index error
                    // on an existing database is the expected "already there" answer.
                    if (!dialect.isDuplicateIndex(exception)) throw exception;
                }
            }
        }
    }

    private String[] tables() {
        // The mails template fills its slots in order: the id definition, then three boolean
        // columns (anonymous, is_admin_mail, claimed), then the table suffix. The formatted
        // arguments must keep that order.
        String id = dialect.autoIncrementId();
        String bool = dialect.booleanType();
        String end = dialect.tableSuffix();
        return new String[]{
                // One row per mail.
                """
                CREATE TABLE IF NOT EXISTS mails (
                    id             %s,
                    recipient_uuid VARCHAR(36) NOT NULL,
                    sender_uuid    TEXT,
                    sender_name    TEXT,
                    anonymous      %s NOT NULL DEFAULT 0,
                    is_admin_mail  %s NOT NULL DEFAULT 0,
                    subject        TEXT    NOT NULL,
                    message        TEXT,
                    items_data     TEXT,
                    money          REAL    NOT NULL DEFAULT 0,
                    original_items TEXT,
                    original_money REAL    NOT NULL DEFAULT 0,
                    claimed        %s NOT NULL DEFAULT 0,
                    created_at     BIGINT  NOT NULL,
                    deliver_at     BIGINT  NOT NULL DEFAULT 0,
                    claimed_at     BIGINT  NOT NULL DEFAULT 0,
                    category       TEXT,
                    deleted_at     BIGINT  NOT NULL DEFAULT 0,
                    commands       TEXT,
                    free_slots     INTEGER NOT NULL DEFAULT 0
                )%s
                """.formatted(id, bool, bool, bool, end),
                // Players this server has seen.
                """
                CREATE TABLE IF NOT EXISTS known_players (
                    uuid      VARCHAR(36) PRIMARY KEY,
                    name      VARCHAR(64) NOT NULL,
                    last_seen BIGINT  NOT NULL
                )%s
                """.formatted(end),
                // Where each mailbox block stands, and its facing.
                """
                CREATE TABLE IF NOT EXISTS mail_blocks (
                    world     VARCHAR(255) NOT NULL,
                    x         INTEGER NOT NULL,
                    y         INTEGER NOT NULL,
                    z         INTEGER NOT NULL,
                    placed_by TEXT,
                    placed_at BIGINT  NOT NULL,
                    yaw       REAL    NOT NULL DEFAULT 0,
                    PRIMARY KEY (world, x, y, z)
                )%s
                """.formatted(end),
                // Attachments saved for a player to pick up later.
                """
                CREATE TABLE IF NOT EXISTS pending_attachments (
                    uuid       VARCHAR(36) PRIMARY KEY,
                    items_data TEXT NOT NULL,
                    saved_at   BIGINT  NOT NULL
                )%s
                """.formatted(end),
                // Who redeemed which code; the composite primary key allows one
                // redemption per player and code.
                """
                CREATE TABLE IF NOT EXISTS code_redemptions (
                    code_id     VARCHAR(64) NOT NULL,
                    uuid        VARCHAR(36) NOT NULL,
                    redeemed_at BIGINT  NOT NULL,
                    PRIMARY KEY (code_id, uuid)
                )%s
                """.formatted(end),
                // Who blocked whom: the group's rows are the owner's block list.
                """
                CREATE TABLE IF NOT EXISTS blocked_senders (
                    owner      VARCHAR(36) NOT NULL,
                    blocked    VARCHAR(36) NOT NULL,
                    blocked_at BIGINT  NOT NULL,
                    PRIMARY KEY (owner, blocked)
                )%s
                """.formatted(end),
                // The mail audit log.
                """
                CREATE TABLE IF NOT EXISTS mail_log (
                    id           %s,
                    at           BIGINT  NOT NULL,
                    action       TEXT    NOT NULL,
                    mail_id      INTEGER,
                    actor_uuid   VARCHAR(36),
                    actor_name   TEXT,
                    subject_uuid VARCHAR(36),
                    subject_name TEXT,
                    summary      TEXT
                )%s
                """.formatted(id, end)
        };
    }

    private String[] indexes() {
        // MySQL has neither COLLATE NOCASE nor "IF NOT EXISTS" for indexes.
        if (dialect == SqlDialect.SQLITE) {
            return new String[]{
                    "CREATE INDEX IF NOT EXISTS idx_recipient_pending ON mails(recipient_uuid, claimed, deliver_at)",
                    "CREATE INDEX IF NOT EXISTS idx_known_players_name ON known_players(name COLLATE NOCASE)",
                    "CREATE INDEX IF NOT EXISTS idx_log_subject ON mail_log(subject_uuid, at)",
                    "CREATE INDEX IF NOT EXISTS idx_log_actor ON mail_log(actor_uuid, at)"
            };
        }
        // MySQL runs plain CREATE INDEX every time, so on an existing database each statement
        // fails with a duplicate-index error that createSchema absorbs.
        return new String[]{
                "CREATE INDEX idx_recipient_pending ON mails(recipient_uuid, claimed, deliver_at)",
                "CREATE INDEX idx_known_players_name ON known_players(name)",
                "CREATE INDEX idx_log_subject ON mail_log(subject_uuid, at)",
                "CREATE INDEX idx_log_actor ON mail_log(actor_uuid, at)"
        };
    }

    /** Adds columns introduced after the base schema. */
    private void migrate(Connection connection, Statement statement) throws SQLException {
        // Column names are read once, before any change. Each check below adds only what is
        // absent, so running this again on a migrated database does nothing.
        Set<String> columns = columnsOf(connection, "mails");
        if (!columns.contains("original_items")) {
            // The new column starts empty. The copy gives every existing row its current items as
            // the original snapshot, which claimed mail shows as its contents.
            statement.execute("ALTER TABLE mails ADD COLUMN original_items TEXT");
            // Existing rows take their current contents as the originals.
            statement.execute("UPDATE mails SET original_items = items_data");
        }
        if (!columns.contains("original_money")) {
            // NOT NULL with a default lets the column be added to a table that already has rows.
            // The UPDATE then copies each row's money as its original amount.
            statement.execute("ALTER TABLE mails ADD COLUMN original_money REAL NOT NULL DEFAULT 0");
            statement.execute("UPDATE mails SET original_money = money");
        }
        if (!columns.contains("deliver_at")) {
            // Without the backfill, old mails would keep deliver_at 0 rather than their creation
            // time.
            statement.execute("ALTER TABLE mails ADD COLUMN deliver_at BIGINT NOT NULL DEFAULT 0");
            // Existing mails count as delivered when they were created.
            statement.execute("UPDATE mails SET deliver_at = created_at");
        }
        // Existing rows keep 0, which the letter renderer shows as the unknown-date text.
        if (!columns.contains("claimed_at")) {
            statement.execute("ALTER TABLE mails ADD COLUMN claimed_at BIGINT NOT NULL DEFAULT 0");
        }
        if (!columns.contains("category")) {
            statement.execute("ALTER TABLE mails ADD COLUMN category TEXT");
        }
        if (!columns.contains("deleted_at")) {
            // The default of 0 is given to every existing row.
            statement.execute("ALTER TABLE mails ADD COLUMN deleted_at BIGINT NOT NULL DEFAULT 0");
        }
        if (!columns.contains("commands")) {
            statement.execute("ALTER TABLE mails ADD COLUMN commands TEXT");
        }
        if (!columns.contains("free_slots")) {
            // Existing rows take 0 for this column.
            statement.execute("ALTER TABLE mails ADD COLUMN free_slots INTEGER NOT NULL DEFAULT 0");
        }
    }

    private Set<String> columnsOf(Connection connection, String table) throws SQLException {
        Set<String> names = new HashSet<>();
        if (dialect == SqlDialect.SQLITE) {
            try (Statement pragma = connection.createStatement();
                 ResultSet rows = pragma.executeQuery("PRAGMA table_info(" + table + ")")) {
                while (rows.next()) names.add(rows.getString("name"));
            }
        } else {
            // DATABASE() limits the lookup to the schema the pool connected to, so a mails table
            // in another schema is not counted.
            String sql = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
                    + "WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?";
            try (PreparedStatement lookup = connection.prepareStatement(sql)) {
                // The table name is bound as a parameter rather than joined into the SQL.
                lookup.setString(1, table);
                try (ResultSet rows = lookup.executeQuery()) {
                    while (rows.next()) names.add(rows.getString(1));
                }
            }
        }
        // An empty set would make migrate add every column. That cannot happen from createSchema,
        // since the mails table is created first.
        return names;
    }

    /** Borrows a connection from the pool; callers must close it promptly (try-with-resources). */
    @NotNull
    public Connection connection() throws SQLException {
        // Each call takes a connection from the pool. With SQLite's size of one, a second caller
        // waits until the first closes its connection.
        return dataSource.getConnection();
    }

    @Override
    public void close() {
        // Closing the data source shuts the whole pool. Later calls to connection() no longer get
        // a usable connection.
        dataSource.close();
    }
}
