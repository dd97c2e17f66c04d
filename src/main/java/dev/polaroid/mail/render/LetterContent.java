package dev.polaroid.mail.render;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content a physical letter item carries, read back out of its persistent data.
 *
 * @param subject the letter's subject line
 * @param message the letter's body, or {@code null} for a letter with no body
 * @param sender  the sender display name
 */
public record LetterContent(@NotNull String subject, @Nullable String message, @NotNull String sender) {

    /** Whether the letter carries a non-blank message. */
    public boolean hasMessage() {
        // A message of only whitespace counts as no message, the same as a null one.
        return message != null && !message.isBlank();
    }
}
