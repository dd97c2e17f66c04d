// Stand-in for the Bukkit server's logging: plugin loggers that print through StandInServer.out.
package org.bukkit.standin;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.jetbrains.annotations.NotNull;

/**
 * Loggers whose records print as {@code [<name>] <LEVEL>: <message>}, followed by a line with the thrown
 * exception if any (its stack trace goes to standard error).
 */
public final class StandInLogging {

    private StandInLogging() {
    }

    /** A fresh logger for a plugin or the server, printing at INFO and above. */
    public static @NotNull Logger logger(@NotNull String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String prefix = "[" + name + "] " + record.getLevel().getName() + ": ";
                StandInServer.out(prefix + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StandInServer.out(prefix + record.getThrown());
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
