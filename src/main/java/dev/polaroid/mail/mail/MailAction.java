package dev.polaroid.mail.mail;

/**
 * The things that can happen to a letter, as written to the mail log.
 *
 * <p>The names are stored in the database and used in the configuration, so they must not change.
 */
public enum MailAction {

    /** A player sent a letter. */
    SENT,
    /** The server or a staff member sent a letter. */
    SENT_SERVER,
    /** The recipient claimed a letter. */
    CLAIMED,
    /** The recipient dismissed a letter from the inbox. */
    DISMISSED,
    /** An unclaimed letter went back to its sender. */
    RETURNED,
    /** An unclaimed letter expired and was deleted. */
    EXPIRED,
    /** A staff member took a copy of a letter's contents. */
    ADMIN_CLAIMED,
    /** A staff member erased a letter. */
    ADMIN_DELETED
}
