package dev.polaroid.mail.mail;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether a letter may be sent, knowing nothing about Bukkit.
 *
 * <p>Everything that can be judged from the letter alone is here. Facts that need the outside
 * world — cooldown, economy and affordability — arrive as plain values through
 * {@link Context}.
 */
public final class MailValidator {

    /**
     * Configurable bounds on message size. Carried here rather than read from config so that
     * {@link #validate} stays a pure function.
     */
    public record Limits(int subjectMaxLength, int messageMaxLength) {

        /** Limits that accept any length. */
        public static Limits unlimited() {
            // Integer.MAX_VALUE means no length can exceed the limit.
            return new Limits(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /**
     * Everything the validator needs to know about the world, as plain values.
     *
     * @param recipientKnown          false when the name resolved to no known player
     * @param economyAvailable        false when the economy is disabled
     * @param senderCanAfford         false when the sender cannot pay for the letter
     * @param cooldownRemainingSeconds seconds left on the sender's cooldown, 0 when clear
     */
    public record Context(
            boolean recipientKnown,
            boolean economyAvailable,
            boolean senderCanAfford,
            long cooldownRemainingSeconds) {}

    private MailValidator() {}

    /**
     * Validate a request.
     *
     * <p>Checks run in a fixed order; the first rule that refuses the letter is reported.
     *
     * @return the reason for refusal, or empty when the letter may be sent
     */
    @NotNull
    public static Optional<SendOutcome> validate(
            @NotNull SendRequest request,
            @NotNull Limits limits,
            @NotNull Context context) {

        // Cooldown first.
        if (context.cooldownRemainingSeconds() > 0) {
            // A sender on cooldown hears only that, whatever else is wrong with the letter.
            return Optional.of(SendOutcome.ON_COOLDOWN);
        }

        // The trimmed subject is the one checked, so a subject of only spaces counts as missing
        // and surrounding spaces do not count toward the limit.
        String subject = request.subject().trim();
        if (subject.isEmpty()) {
            return Optional.of(SendOutcome.SUBJECT_REQUIRED);
        }
        if (subject.length() > limits.subjectMaxLength()) {
            return Optional.of(SendOutcome.SUBJECT_TOO_LONG);
        }

        String message = request.message();
        // A null message is allowed and skips the length check.
        if (message != null && message.length() > limits.messageMaxLength()) {
            return Optional.of(SendOutcome.MESSAGE_TOO_LONG);
        }

        if (!context.recipientKnown()) {
            return Optional.of(SendOutcome.UNKNOWN_RECIPIENT);
        }

        // Server mail has no sender and can never be refused as sent to oneself.
        if (request.sender() != null && request.sender().equals(request.recipient())) {
            return Optional.of(SendOutcome.SELF);
        }

        if (!request.hasContent()) {
            return Optional.of(SendOutcome.EMPTY);
        }

        // Negative money is reported as insufficient funds.
        if (request.money() < 0) {
            return Optional.of(SendOutcome.INSUFFICIENT_FUNDS);
        }

        if (request.money() > 0 && !context.economyAvailable()) {
            return Optional.of(SendOutcome.ECONOMY_UNAVAILABLE);
        }

        // Affordability is checked last, after every rule that costs nothing to judge.
        if (!context.senderCanAfford()) {
            return Optional.of(SendOutcome.INSUFFICIENT_FUNDS);
        }

        return Optional.empty();
    }
}
