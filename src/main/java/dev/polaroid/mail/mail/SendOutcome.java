package dev.polaroid.mail.mail;

import org.jetbrains.annotations.NotNull;

/**
 * Why a send did or did not go through.
 */
public enum SendOutcome {

    /**
     * SENT is the only success and the only value with no lang key.
     */
    SENT(null),
    EMPTY("errors.empty-mail"),
    BLACKLISTED("errors.blacklisted-item"),
    ON_COOLDOWN("errors.cooldown-active"),
    UNKNOWN_RECIPIENT("errors.player-not-found"),
    SELF("errors.cannot-mail-self"),
    BLOCKED_BY_RECIPIENT("errors.blocked-by-recipient"),
    SUBJECT_REQUIRED("errors.subject-required"),
    SUBJECT_TOO_LONG("errors.subject-too-long"),
    MESSAGE_TOO_LONG("errors.message-too-long"),
    INSUFFICIENT_FUNDS("errors.insufficient-funds"),
    ECONOMY_UNAVAILABLE("errors.economy-unavailable"),
    NOT_STORED("errors.mail-not-stored");

    private final String langKey;

    SendOutcome(final String langKey) {
        this.langKey = langKey;
    }

    public boolean succeeded() {
        return this == SENT;
    }

    /**
     * Lang key of the message to show the sender, never null for a failure.
     */
    public @NotNull String langKey() {
        // This throws for SENT, so check succeeded() before asking for a key.
        if (langKey == null) throw new IllegalStateException(name() + " is not a failure and has no lang key");
        return langKey;
    }
}
