package dev.polaroid.mail.mail;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A recipient for server mail: one player, everyone, or everyone online, written in the
 * recipient field with a {@code server:} or {@code player:} prefix.
 */
public record ServerMailTarget(@NotNull Mode mode, @Nullable UUID uuid, @Nullable String name) {

    /**
     * These match the forms parse accepts. Parsing also ignores case and spaces around the
     * argument.
     */
    public static final String SERVER_ALL = "server:all";
    public static final String SERVER_ONLINE = "server:online";
    public static final String PLAYER_PREFIX = "player:";

    /**
     * Reads a spec from the recipient field, empty when the text is not a known prefixed form.
     */
    public static @NotNull Optional<Spec> parse(@Nullable String field) {
        if (field == null) return Optional.empty();

        String trimmed = field.trim();
        int colon = trimmed.indexOf(':');
        // This rejects text with no colon at all and text with an empty prefix, such as ":all".
        if (colon <= 0) return Optional.empty();

        // The prefix ignores case, and the argument is trimmed. For example, "Player: Steve" gives
        // the name "Steve".
        String prefix = trimmed.substring(0, colon).toLowerCase(Locale.ROOT);
        String argument = trimmed.substring(colon + 1).trim();

        return switch (prefix) {
            case "server" -> serverAudience(argument);
            // The name is only checked for shape here. Whether such a player exists is not looked
            // up.
            case "player" -> isPlayerName(argument) ? Optional.of(new Spec(Mode.PLAYER, argument)) : Optional.empty();
            default -> Optional.empty();
        };
    }

    private static Optional<Spec> serverAudience(final String argument) {
        return switch (argument.toLowerCase(Locale.ROOT)) {
            case "all" -> Optional.of(new Spec(Mode.EVERYONE, null));
            case "online" -> Optional.of(new Spec(Mode.ONLINE, null));
            default -> Optional.empty();
        };
    }

    /**
     * Whether the text is a valid Minecraft player name.
     */
    private static boolean isPlayerName(final String name) {
        // A valid name has 1 to 16 characters, each an ASCII letter, a digit or an underscore.
        // "Steve_01" passes, while "a-b" and a 17-character name fail.
        if (name.isEmpty() || name.length() > 16) return false;

        for (int i = 0; i < name.length(); i++) {
            char character = name.charAt(i);
            boolean allowed = character == '_'
                    || (character >= '0' && character <= '9')
                    || (character >= 'a' && character <= 'z')
                    || (character >= 'A' && character <= 'Z');

            if (!allowed) return false;
        }

        return true;
    }

    /**
     * A single resolved player recipient.
     */
    public static @NotNull ServerMailTarget player(@NotNull UUID uuid, @NotNull String name) {
        return new ServerMailTarget(Mode.PLAYER, uuid, name);
    }

    public static @NotNull ServerMailTarget everyone() {
        return new ServerMailTarget(Mode.EVERYONE, null, null);
    }

    public static @NotNull ServerMailTarget online() {
        return new ServerMailTarget(Mode.ONLINE, null, null);
    }

    /**
     * Human-readable text for the target.
     */
    public @NotNull String describe() {
        return switch (mode) {
            // "?" is shown when a player target was built without a name.
            case PLAYER -> name == null ? "?" : name;
            case EVERYONE -> "everyone";
            case ONLINE -> "everyone online";
        };
    }

    /**
     * A parsed but not yet resolved target: its mode and, for a player, the name.
     */
    public record Spec(@NotNull Mode mode, @Nullable String name) {
    }

    public enum Mode {PLAYER, EVERYONE, ONLINE}
}
