package dev.polaroid.mail.dialog;

import dev.polaroid.mail.gui.MailUi;
import dev.polaroid.mail.hook.BedrockPlayers;
import dev.polaroid.mail.render.LetterContent;
import dev.polaroid.mail.util.Text;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a letter on Paper's {@code dialog} subsystem.
 *
 * <p>Deliberately plain — a notice with body text and one close button. Bedrock players get
 * {@link BedrockLetterForm} instead when it can be sent.
 */
public final class ReadLetterDialog {

    /**
     * Every body line uses this same width.
     */
    private static final int BODY_WIDTH = 320;

    private ReadLetterDialog() {}

    public static void show(@NotNull final MailUi ui, @NotNull final Player viewer,
                            @NotNull final LetterContent letter) {
        // Bedrock players get a form; if it cannot be sent they fall through to the dialog.
        if (BedrockPlayers.isBedrock(viewer) && BedrockLetterForm.show(ui, viewer, letter)) return;

        final List<DialogBody> body = new ArrayList<>();

        body.add(DialogBody.plainMessage(
                Text.parse(ui.menus().dialogText("read-letter.sender-line", "Sent by %sender%"),
                        Map.of("sender", letter.sender())),
                BODY_WIDTH));

        // A blank line, then the message, only when the letter has one.
        if (letter.hasMessage()) {
            // An empty component serves as a spacer line between sender and message.
            body.add(DialogBody.plainMessage(Component.empty(), BODY_WIDTH));
            body.add(DialogBody.plainMessage(
                    Text.parse(ui.menus().dialogText("read-letter.body", "%message%"),
                            Map.of("message", letter.message())),
                    BODY_WIDTH));
        }

        // The button has no action. DialogAfterAction.CLOSE closes the dialog when it is clicked.
        final ActionButton close = ActionButton.builder(
                        Text.parse(ui.menus().dialogText("read-letter.close-button", "Close")))
                .build();

        final Component title = Text.parse(ui.menus().dialogText("read-letter.title", "%subject%"),
                Map.of("subject", letter.subject()));

        // Escape is allowed here because a letter being read holds nothing that must be handed
        // back. The game is not paused while it is open.
        final Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(title)
                        .canCloseWithEscape(true)
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.CLOSE)
                        .body(body)
                        .build())
                .type(DialogType.notice(close)));

        viewer.showDialog(dialog);
    }
}
