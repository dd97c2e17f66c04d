package dev.polaroid.mail.item;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parsed item specification as written by a user: a type plus an amount,
 * authored as {@code type:amount} (e.g. {@code oraxen:pickaxe:10},
 * {@code FLINT_AND_STEEL:1}, {@code STONE:64}).
 *
 * <p>The LAST {@code :} is used to split off the amount, so plugin ids that
 * themselves contain colons survive intact. If the text after the last colon is
 * not a number of at most five digits, the whole string is treated as a type id
 * with amount {@code 1}, so amount-less forms keep parsing. An amount of zero
 * yields no spec.</p>
 */
public record ItemSpec(@NotNull TypeId type, int amount) {

    /** Sanity cap on a single item's amount; anything beyond is clamped. */
    public static final int MAX_AMOUNT = 6400;

    /** Parses a spec string, or empty when the string is blank or the amount is zero. */
    public static @NotNull Optional<ItemSpec> parse(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String value = raw.trim();

        // The last colon is used because a type id may itself contain colons.
        int idx = value.lastIndexOf(':');
        // idx > 0 keeps a leading colon from being read as an amount separator, so ":5" is parsed
        // whole as a type.
        if (idx > 0) {
            Integer amount = readAmount(value.substring(idx + 1));
            if (amount != null) {
                // "oraxen:pickaxe:10" gives oraxen:pickaxe ×10, "STONE:99999" is clamped to 6400,
                // and "STONE:0" gives empty.
                return amount > 0
                    ? Optional.of(new ItemSpec(TypeId.fromString(value.substring(0, idx)), Math.min(amount, MAX_AMOUNT)))
                    : Optional.empty();
            }
        }
        // This covers text with no numeric suffix. "oraxen:pickaxe" stays whole with amount 1.
        return Optional.of(new ItemSpec(TypeId.fromString(value), 1));
    }

    /**
     * The amount, or {@code null} when the text is not a plain non-negative number
     * of at most five digits.
     */
    private static @Nullable Integer readAmount(String candidate) {
        // At most five digits (99999) keeps parseInt well inside int range, and an empty suffix
        // such as "STONE:" is not an amount.
        if (candidate.isEmpty() || candidate.length() > 5) {
            return null;
        }
        for (int i = 0; i < candidate.length(); i++) {
            if (!Character.isDigit(candidate.charAt(i))) {
                return null;
            }
        }
        return Integer.parseInt(candidate);
    }
}
