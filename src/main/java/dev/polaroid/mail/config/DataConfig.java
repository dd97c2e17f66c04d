package dev.polaroid.mail.config;

import dev.polaroid.mail.storage.SqlDialect;

import java.nio.file.Path;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * The {@code data.yml} file -- which database mail is stored in, and how to
 * reach it.
 */
public final class DataConfig extends ConfigFile {

    public DataConfig(@NotNull Plugin plugin) {
        super(plugin, "data.yml");
    }

    /** The configured database type. */
    public @NotNull SqlDialect type() {
        return SqlDialect.parse(yaml().getString("type"));
    }

    /**
     * The SQLite file's <em>name</em> -- never its path.
     *
     * <p>A relative path is resolved against the plugin folder, but an
     * absolute one would point anywhere on the server's disk. So only the
     * final component is kept.
     */
    public @NotNull String sqliteFileName() {
        String raw = yaml().getString("sqlite.file", "mail.db");
        if (raw == null || raw.isBlank()) {
            return "mail.db";
        }
        // Keeps only the last component: "/srv/data/mail.db" and "../mail.db" both give "mail.db",
        // and a path with no name part falls back to "mail.db".
        Path name = Path.of(raw).getFileName();
        return name == null || name.toString().isBlank() ? "mail.db" : name.toString();
    }

    public @NotNull String mysqlHost() {
        return yaml().getString("mysql.host", "127.0.0.1");
    }

    public int mysqlPort() {
        // A port of zero or below becomes 1.
        return Math.max(1, yaml().getInt("mysql.port", 3306));
    }

    public @NotNull String mysqlDatabase() {
        return yaml().getString("mysql.database", "polaroidmail");
    }

    public @NotNull String mysqlUsername() {
        return yaml().getString("mysql.username", "root");
    }

    public @NotNull String mysqlPassword() {
        String password = yaml().getString("mysql.password", "");
        // Never returns null; an unset password is the empty string.
        return password == null ? "" : password;
    }

    public int mysqlPoolSize() {
        return Math.max(1, yaml().getInt("mysql.pool-size", 8));
    }

    /**
     * A string describing the configured database connection; it changes
     * whenever the connection settings change. The password is left out.
     */
    public @NotNull String identity() {
        if (type() == SqlDialect.SQLITE) {
            return "sqlite:" + sqliteFileName();
        }
        // Pool size is part of the identity, so resizing the pool counts as a change, while a new
        // password alone does not.
        return "mysql:" + mysqlHost() + ":" + mysqlPort() + "/" + mysqlDatabase()
                + ":" + mysqlUsername() + ":" + mysqlPoolSize();
    }
}
