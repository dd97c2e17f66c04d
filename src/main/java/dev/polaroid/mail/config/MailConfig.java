package dev.polaroid.mail.config;

import dev.polaroid.mail.mail.LetterType;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code config.yml} file -- the mail rules, sounds, expiration, the
 * command, the mail log, the Discord bridge and the welcome mail.
 */
public final class MailConfig extends ConfigFile {

    /** Milliseconds in one day, for converting the day-valued mail settings. */
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);

    /** Used when the file names no format of its own, or a malformed one. */
    private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy HH:mm";

    public MailConfig(@NotNull Plugin plugin) {
        super(plugin, "config.yml");
    }

    // --- mail rules --------------------------------------------------

    public int maxItemsPerLetter() {
        // Negative values become 0.
        return Math.max(0, yaml().getInt("mail.max-items-per-letter", 9));
    }

    /**
     * Every shared sub-section of {@code mail.send-cost} and
     * {@code mail.delivery-delay} is read here, in one place.
     */
    private @NotNull GroupValues groupValues(String path, String flatKey, double fallback,
                                             String defaultPermission) {
        // Only the flat value is floored at zero here; entries under groups are passed through as
        // written and read later by GroupValues.valueFor.
        return new GroupValues(
                Math.max(0.0, yaml().getDouble(path + "." + flatKey, fallback)),
                yaml().getBoolean(path + ".per-group", false),
                yaml().getString(path + ".bypass-permission", defaultPermission),
                section(path + ".groups"));
    }

    public @NotNull GroupValues sendCost() {
        return groupValues("mail.send-cost", "amount", 0.0, "polaroidmail.bypasscost");
    }

    public @NotNull LetterType letterType() {
        return LetterType.parse(
                yaml().getString("mail.letter-type"),
                LetterType.ITEM);
    }

    /** The longest a subject may be. */
    public int subjectMaxLength() {
        // A length below 1 becomes 1, so a subject limit can never reach zero characters.
        return Math.max(1, yaml().getInt("mail.subject-max-length", 32));
    }

    public int messageMaxLength() {
        return Math.max(1, yaml().getInt("mail.message-max-length", 512));
    }

    /** Rows drawn per inbox page, between 1 and 5. */
    public int inboxRowsPerPage() {
        // Clamped to 1..5; 0 becomes 1 and 6 becomes 5.
        return Math.clamp(yaml().getInt("mail.inbox-rows-per-page", 5), 1, 5);
    }

    /** The mail cooldown, in seconds. */
    public int cooldownSeconds() {
        return Math.max(0, yaml().getInt("mail.cooldown-seconds", 0));
    }

    public @NotNull GroupValues deliveryDelay() {
        // The delay's flat value sits under seconds rather than amount, and is read in seconds.
        return groupValues("mail.delivery-delay", "seconds", 0.0, "polaroidmail.bypassdelay");
    }

    /** The timestamp format, falling back to the default on a malformed pattern. */
    public @NotNull DateTimeFormatter dateFormat() {
        String pattern = yaml().getString("mail.date-format", DEFAULT_DATE_FORMAT);
        try {
            // The system default zone is attached because formatting an Instant with date fields
            // fails when the formatter has no zone.
            return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault());
        } catch (IllegalArgumentException badPattern) {
            // A malformed pattern falls back quietly to dd/MM/yyyy HH:mm instead of failing at
            // load.
            return DateTimeFormatter.ofPattern(DEFAULT_DATE_FORMAT).withZone(ZoneId.systemDefault());
        }
    }

    public boolean notifyIfOnline() {
        return yaml().getBoolean("mail.notifications.notify-if-online", true);
    }

    /** The sound configured under {@code sounds.<cue>}. */
    public @NotNull SoundCue sound(@NotNull Cue cue) {
        // Reads sounds.<path>, e.g. sounds.mail-received for MAIL_RECEIVED; a missing section
        // reaches SoundCue.parse as null.
        return SoundCue.parse(section("sounds." + cue.path()));
    }

    /** How many days an already-claimed letter is kept, or {@code 0} when disabled. */
    public int claimedAfterDays() {
        return Math.max(0, yaml().getInt("mail.expiration.claimed-after-days", 0));
    }

    /** How many days an unclaimed letter is kept, or {@code 0} when disabled. */
    public int unclaimedAfterDays() {
        return Math.max(0, yaml().getInt("mail.expiration.unclaimed-after-days", 0));
    }

    /** The cutoff timestamp for {@link #claimedAfterDays()}, or {@code null} when disabled. */
    public @Nullable Long claimedCutoff(long now) {
        return cutoff(now, claimedAfterDays());
    }

    /** The cutoff timestamp for {@link #unclaimedAfterDays()}, or {@code null} when disabled. */
    public @Nullable Long unclaimedCutoff(long now) {
        return cutoff(now, unclaimedAfterDays());
    }

    /** How often the expiry check runs, in minutes. */
    public int expirationIntervalMinutes() {
        return Math.max(0, yaml().getInt("mail.expiration.check-interval-minutes", 0));
    }

    public boolean vaultEnabled() {
        return yaml().getBoolean("vault.enabled", true);
    }

    // --- the command -------------------------------------------------

    private @NotNull String mailMode() {
        String raw = yaml().getString("mail-mode", "BOTH");
        // Trimmed and upper-cased, so " block" means BLOCK; any value other than BLOCK or COMMAND,
        // including a typo, allows both.
        return raw == null ? "BOTH" : raw.trim().toUpperCase(Locale.ROOT);
    }

    /** Whether players may run the inbox command -- {@code false} in {@code BLOCK} mode. */
    public boolean commandAllowed() {
        return !"BLOCK".equals(mailMode());
    }

    /** Whether players may use the physical mailbox block -- {@code false} in {@code COMMAND} mode. */
    public boolean blockAllowed() {
        return !"COMMAND".equals(mailMode());
    }

    /** The inbox command's aliases, trimmed and lowercased, with blank entries dropped. */
    public @NotNull List<String> commandAliases() {
        // "  Post " becomes "post", and a whitespace-only alias is dropped after trimming.
        return yaml().getStringList("command.aliases").stream()
                .map(alias -> alias.trim().toLowerCase(Locale.ROOT))
                .filter(alias -> !alias.isBlank())
                .toList();
    }

    // --- the mail log ------------------------------------------------

    public boolean logEnabled() {
        return yaml().getBoolean("log.enabled", true);
    }

    /** The cutoff timestamp for {@link #logKeepDays()}, or {@code null} when pruning is off. */
    public @Nullable Long logCutoff(long now) {
        // Reads log.keep-days with the same default and floor as logKeepDays, so the two must
        // change together.
        return cutoff(now, Math.max(0, yaml().getInt("log.keep-days", 90)));
    }

    /** How long log entries are kept, in days; {@code 0} keeps them forever. */
    public int logKeepDays() {
        return Math.max(0, yaml().getInt("log.keep-days", 90));
    }

    /** The cutoff timestamp for {@link #dismissedKeepDays()}, or {@code null} when disabled. */
    public @Nullable Long dismissedCutoff(long now) {
        return cutoff(now, dismissedKeepDays());
    }

    /** How long dismissed log entries are kept, in days. */
    public int dismissedKeepDays() {
        return Math.max(0, yaml().getInt("log.keep-dismissed-days", 30));
    }

    /** Most letters loaded into the admin inspect menu. */
    public int inspectEntries() {
        // Clamped to 1..2000; 0 becomes 1.
        return Math.clamp(yaml().getInt("log.inspect-entries", 200), 1, 2000);
    }

    // --- the discord bridge ------------------------------------------

    public boolean discordEnabled() {
        return yaml().getBoolean("discord.enabled", false);
    }

    public @NotNull String discordUrl() {
        return yaml().getString("discord.webhook-url", "");
    }

    public int discordFlushSeconds() {
        // Zero or negative becomes one second.
        return Math.max(1, yaml().getInt("discord.flush-seconds", 5));
    }

    public @NotNull List<String> discordEvents() {
        return yaml().getStringList("discord.events");
    }

    // --- content -----------------------------------------------------

    /** The {@code mail.blacklist} entries, as written in the config. */
    public @NotNull List<String> blacklist() {
        return yaml().getStringList("mail.blacklist");
    }

    public boolean welcomeEnabled() {
        return yaml().getBoolean("welcome-mail.enabled", true);
    }

    public @NotNull String welcomeMailId() {
        return yaml().getString("welcome-mail.mail-id", "welcome");
    }

    // --- returned mail -----------------------------------------------

    /** Whether expired, unclaimed letters are returned to their sender. */
    public boolean returnToSender() {
        return yaml().getBoolean("mail.expiration.return-to-sender", true);
    }

    public @NotNull String returnSubject() {
        return yaml().getString("mail.expiration.return-subject", "Returned: %subject%");
    }

    /**
     * The cutoff timestamp for a retention of {@code days} days, or
     * {@code null} when that retention is disabled.
     */
    private static @Nullable Long cutoff(long now, int days) {
        // DAY_MILLIS is a long, so the product is computed in long and does not overflow int: 90
        // days gives now minus 7,776,000,000 ms. Zero or negative days mean disabled and return
        // null rather than now.
        return days <= 0 ? null : now - days * DAY_MILLIS;
    }
}
