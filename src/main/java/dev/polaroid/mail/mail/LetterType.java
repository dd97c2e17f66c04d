package dev.polaroid.mail.mail;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The physical form a claimed letter takes in the recipient's inventory.
 */
public enum LetterType {

    /** A plain item carrying the letter in its lore. */
    ITEM,
    /** A written book. */
    BOOK;

    /**
     * Reads a configured letter type, ignoring case and surrounding spaces.
     *
     * @return the matching type, or {@code fallback} when {@code raw} is missing or unknown
     */
    public static @NotNull LetterType parse(@Nullable String raw, @NotNull LetterType fallback) {
        if (raw == null) return fallback;
        try {
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return fallback;
        }
    }
}
