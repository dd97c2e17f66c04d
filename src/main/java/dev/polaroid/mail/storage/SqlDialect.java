package dev.polaroid.mail.storage;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//The few ways SQLite and MySQL say the same thing differently.
public enum SqlDialect {

    SQLITE, MYSQL;

    @NotNull
    public static SqlDialect parse(@Nullable String raw) {
        // Anything but "mysql", in any case and including null, falls back to SQLite.
        return raw != null && raw.equalsIgnoreCase("mysql") ? MYSQL : SQLITE;
    }

    @NotNull
    public String autoIncrementId() {
        return this == SQLITE
            ? "INTEGER PRIMARY KEY AUTOINCREMENT"
            : "BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY";
    }

    @NotNull
    public String booleanType() {
        return this == SQLITE ? "INTEGER" : "TINYINT(1)";
    }

    /**
     * SQLite gets an empty suffix, so the same CREATE TABLE text works on both databases.
     */
    @NotNull
    public String tableSuffix() {
        //MySQL tables use the InnoDB engine and full UTF-8.
        return this == SQLITE ? "" : " ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";
    }

    //Compares the name column to one parameter, ignoring case, on both databases.
    @NotNull
    public String nameEqualsIgnoreCase() {
        // SQLite's NOCASE folds only ASCII letters, so the two databases can disagree on names
        // with other letters.
        return this == SQLITE ? "name = ? COLLATE NOCASE" : "LOWER(name) = LOWER(?)";
    }

    //Insert the row, or update the columns named when a row with the same conflict columns is already there; with no columns to update, the insert is ignored instead.
    @NotNull
    public String upsert(@NotNull String table, @NotNull String columns, @NotNull String placeholders,
            @NotNull String conflictColumns, @NotNull String... updateColumns) {
        // Table and column texts go into the SQL exactly as given. Only values pass through the
        // placeholders.
        String insert = "INSERT INTO " + table + " (" + columns + ") VALUES (" + placeholders + ")";
        // An empty SET list is not valid SQL, so with nothing to update this falls back to
        // insertIgnore.
        if (updateColumns.length == 0) {
            return insertIgnore(table, columns, placeholders, conflictColumns);
        }
        if (this == SQLITE) {
            return insert + " ON CONFLICT(" + conflictColumns + ") DO UPDATE SET "
                + join(updateColumns, " = excluded.");
        }
        return insert + " ON DUPLICATE KEY UPDATE " + join(updateColumns, " = VALUES(");
    }

    //Insert the row, or nothing at all, when it would only say again what is there.
    @NotNull
    public String insertIgnore(@NotNull String table, @NotNull String columns, @NotNull String placeholders,
            @NotNull String conflictColumns) {
        String insert = "INSERT INTO " + table + " (" + columns + ") VALUES (" + placeholders + ")";
        if (this == SQLITE) {
            return insert + " ON CONFLICT(" + conflictColumns + ") DO NOTHING";
        }
        // INSERT IGNORE names no conflict columns and skips a clash on any unique key.
        // conflictColumns goes unused on this branch.
        return "INSERT IGNORE INTO " + table + " (" + columns + ") VALUES (" + placeholders + ")";
    }

    //MySQL error 1061: an index with that name already exists.
    public boolean isDuplicateIndex(@NotNull SQLException exception) {
        // SQLite always gets false here.
        return this == MYSQL && exception.getErrorCode() == 1061;
    }

    private static String join(String[] columns, String assignment) {
        var builder = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            String column = columns[i];
            // The assignment text only picks the form. For columns money and sent, SQLite gets
            // "money = excluded.money, sent = excluded.sent", and MySQL gets "money =
            // VALUES(money), sent = VALUES(sent)".
            if (assignment.contains("VALUES(")) {
                builder.append(column).append(" = VALUES(").append(column).append(')');
            } else {
                builder.append(column).append(assignment).append(column);
            }
        }
        return builder.toString();
    }
}
