package dev.polaroid.mail.config;

import dev.polaroid.mail.mail.ServerMailTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed view of {@code server-mail.yml}, the pre-written letters sent as the server.
 *
 * <pre>
 * sender: "Server"
 * mails:
 *   welcome:
 *     subject: "Welcome aboard!"
 *     message: "Mining is fine below y=30."
 *     items:
 *       - "diamond 5"
 *     money: 500
 *     commands: []
 *     mail-item: "..."
 *     free-slots: 0
 * </pre>
 */
public final class ServerMails extends ConfigFile {

    public ServerMails(@NotNull final Plugin plugin) {
        super(plugin, "server-mail.yml");
    }

    /** The display sender shown on the letters (the {@code sender} key in the file). */
    @NotNull
    public String senderName() {
        // A file with no sender key signs its letters as "Server".
        return yaml().getString("sender", "Server");
    }

    /** Every configured template id, or an empty list when the section is missing. */
    @NotNull
    public List<String> ids() {
        final ConfigurationSection section = section("mails");
        // Only the top-level ids under mails are returned, spelled as written in the file. The
        // copy cannot be modified by callers.
        return section == null ? List.of() : List.copyOf(section.getKeys(false));
    }

    /** Look up a template by id. Matching is case-insensitive; an unknown id is empty. */
    @NotNull
    public Optional<ServerMailTemplate> find(@Nullable final String id) {
        if (id == null || id.isBlank()) return Optional.empty();
        final ConfigurationSection mails = section("mails");
        if (mails == null) return Optional.empty();
        // Surrounding spaces are dropped, so " Welcome " finds the welcome entry.
        final String wanted = id.trim();
        for (final String key : mails.getKeys(false)) {
            // The scan is linear because config keys are case-sensitive. If two keys differ only
            // in case, the first one iterated wins.
            if (!key.equalsIgnoreCase(wanted)) continue;
            final ConfigurationSection entry = mails.getConfigurationSection(key);
            // An id that names a plain value rather than a section ends the search as empty.
            return entry == null ? Optional.empty() : Optional.of(read(key, entry));
        }
        return Optional.empty();
    }

    @NotNull
    private ServerMailTemplate read(@NotNull final String id, @NotNull final ConfigurationSection entry) {
        // The id is lowercased, but the subject fallback keeps the key as written. Negative money
        // or free-slots are raised to 0, so money: -5 gives 0.
        return new ServerMailTemplate(
                id.toLowerCase(Locale.ROOT),
                entry.getString("subject", id),
                readMessage(entry),
                Math.max(0, entry.getDouble("money", 0)),
                entry.getStringList("items"),
                entry.getStringList("commands"),
                entry.getString("mail-item"),
                Math.max(0, entry.getInt("free-slots", 0))
        );
    }

    /** {@code message} accepts a single line {@code String} or a multi-line list. */
    @Nullable
    private static String readMessage(@NotNull final ConfigurationSection entry) {
        if (entry.isList("message")) {
            final List<String> lines = entry.getStringList("message");
            // An empty list counts as no message, the same as a missing key. Lines are joined with
            // a newline.
            return lines.isEmpty() ? null : String.join("\n", lines);
        }
        final String single = entry.getString("message");
        return single == null || single.isBlank() ? null : single;
    }

    /** Template ids that begin with {@code typed} (case-insensitive), for tab-completion. */
    @NotNull
    public List<String> matching(@NotNull final String typed) {
        // An empty typed prefix matches every id. Matches keep their original spelling.
        final String prefix = typed.toLowerCase(Locale.ROOT);
        final List<String> matches = new ArrayList<>();
        for (final String id : ids()) {
            if (id.toLowerCase(Locale.ROOT).startsWith(prefix)) matches.add(id);
        }
        return matches;
    }
}
