package dev.polaroid.mail.util;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/// Human-readable duration formatting.
public final class Durations {

    /// Unit suffixes used for days, hours, minutes and seconds.
    public record Units(
        @NotNull String day,
        @NotNull String hour,
        @NotNull String minute,
        @NotNull String second
    ) {
        public static final Units DEFAULT = new Units("d", "h", "m", "s");
    }

    private Durations() {
    }

    /// Picks the largest two adjacent time units, omitting the second unit when
    /// it is zero—e.g. `5d 3h`, `12h`, `45s`.
    @NotNull
    public static String compact(long millis, @NotNull Units units) {
        // Negative input also prints as zero seconds.
        if (millis <= 0L) return "0" + units.second();
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        // Remainders keep each smaller unit within its range; days stay unbounded.
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        // Only two units ever show, so 90,061,000 ms (1d 1h 1m 1s) prints as 1d 1h.
        if (days > 0) return join(days, units.day(), hours, units.hour());
        if (hours > 0) return join(hours, units.hour(), minutes, units.minute());
        if (minutes > 0) return join(minutes, units.minute(), seconds, units.second());
        // Input from 1 to 999 ms truncates to zero seconds and prints like a non-positive
        // duration.
        return seconds + units.second();
    }

    private static String join(long major, String majorUnit, long minor, String minorUnit) {
        return minor > 0 ? major + majorUnit + " " + minor + minorUnit : major + majorUnit;
    }
}
