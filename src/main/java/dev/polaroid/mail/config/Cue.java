package dev.polaroid.mail.config;

import org.jetbrains.annotations.NotNull;

/**
 * The discrete things that make a sound in Polaroid Mail.
 */
public enum Cue {

    /** A letter landed in the inbox. */
    MAIL_RECEIVED("mail-received"),

    /** A letter was dispatched. */
    MAIL_SENT("mail-sent"),

    /** A letter was claimed. */
    MAIL_CLAIMED("mail-claimed"),

    /** The inbox GUI was opened. */
    INBOX_OPEN("inbox-open"),

    /** The inbox GUI was closed. */
    INBOX_CLOSE("inbox-close"),

    /** The inbox paginated. */
    PAGE_TURN("page-turn"),

    /** A button was clicked. */
    BUTTON_CLICK("button-click"),

    /** An action was refused. */
    ERROR("error");

    /** The key under {@code sounds} -- where this cue's {@link SoundCue} lives in {@code config.yml}. */
    private final String path;

    /**
     * Each path is the key under sounds in config.yml; changing one moves where that cue's sound
     * is read, and entries in existing files no longer match.
     */
    Cue(String path) {
        this.path = path;
    }

    /** The {@code config.yml} path that holds this cue's sound. */
    public @NotNull String path() {
        return path;
    }
}
