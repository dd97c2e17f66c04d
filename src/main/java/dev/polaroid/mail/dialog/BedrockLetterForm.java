package dev.polaroid.mail.dialog;

import dev.polaroid.mail.gui.MailUi;
import dev.polaroid.mail.hook.BedrockPlayers;
import dev.polaroid.mail.render.LetterContent;
import dev.polaroid.mail.util.Text;

import java.util.Map;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.SimpleForm;
import org.jetbrains.annotations.NotNull;

/**
 * A plain reading of a letter for a Bedrock player.
 *
 * <p>Java players read a letter in {@link ReadLetterDialog}; the Bedrock equivalent is a
 * {@link SimpleForm} — a title, the body text, and a close button.
 */
public final class BedrockLetterForm {

    private BedrockLetterForm() {}

    /**
     * Show the letter, or report that it could not be delivered.
     *
     * @return {@code false} when the form could not be sent, so the caller can fall back to the
     *     Java dialog.
     */
    public static boolean show(@NotNull final MailUi ui, @NotNull final Player viewer,
                               @NotNull final LetterContent letter) {
        // The sender line is always shown. The message follows only when the letter has one.
        final StringBuilder content = new StringBuilder(plain(ui, "read-letter.sender-line",
                "Sent by %sender%", Map.of("sender", letter.sender())));

        if (letter.hasMessage()) {
            // Two line separators leave a blank line, matching the empty spacer in the Java
            // dialog.
            content.append(System.lineSeparator()).append(System.lineSeparator())
                    .append(plain(ui, "read-letter.body", "%message%", Map.of("message", letter.message())));
        }

        // The one button only dismisses the form; no handler is attached.
        final SimpleForm form = SimpleForm.builder()
                .title(plain(ui, "read-letter.title", "%subject%", Map.of("subject", letter.subject())))
                .content(content.toString())
                .button(plain(ui, "read-letter.close-button", "Close", Map.of()))
                .build();

        // A false result lets ReadLetterDialog show its own dialog instead.
        return BedrockPlayers.send(viewer, form);
    }

    private static String plain(final MailUi ui, final String node, final String fallback,
                                final Map<String, String> placeholders) {
        return Text.plain(Text.parse(ui.menus().dialogText(node, fallback), placeholders));
    }
}
