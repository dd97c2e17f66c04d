package dev.polaroid.mail.dialog;

import dev.polaroid.mail.config.Cue;
import dev.polaroid.mail.gui.ComposeMenu;
import dev.polaroid.mail.gui.MailUi;
import dev.polaroid.mail.hook.BedrockPlayers;
import dev.polaroid.mail.mail.SendOutcome;
import dev.polaroid.mail.mail.SendRequest;
import dev.polaroid.mail.mail.ServerMailTarget;
import dev.polaroid.mail.util.Text;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks a player what to write, on Paper's {@code dialog} subsystem: a native form with a
 * confirm/cancel pair. Bedrock players get {@link BedrockComposeForm} instead when it can be sent.
 */
public final class ComposeDialog {

    /** Wide enough for a recipient name and a subject, narrow enough to read at a glance. */
    private static final int FIELD_WIDTH = 300;

    /**
     * Minecraft player names are at most 16 characters.
     */
    private static final int NAME_MAX_LENGTH = 16;

    /** Text-input widgets want a bound; this fits any plausible money figure. */
    private static final int MONEY_MAX_LENGTH = 16;

    /** How long the Send/Cancel buttons keep answering; they can be clicked more than once. */
    private static final Duration BUTTON_LIFETIME = Duration.ofHours(1);

    /**
     * These ids both name the inputs and read them back from the response, so each pair must stay
     * equal.
     */
    private static final String SUBJECT = "subject";
    private static final String MESSAGE = "message";
    private static final String RECIPIENT = "recipient";
    private static final String MONEY = "money";
    private static final String ANONYMOUS = "anonymous";

    /** Players mid-submit; a second click on Send must not run the send twice. */
    private static final Set<UUID> submitting = ConcurrentHashMap.newKeySet();

    private ComposeDialog() {}

    /**
     * Open the compose dialog for {@code sender}.
     *
     * @param target where the send is aimed — or {@code null} for a normal player mail, in which
     *               case the recipient is typed into the dialog instead of fixed by the command.
     */
    public static void show(@NotNull final MailUi ui, @NotNull final Player sender,
                            @Nullable final ServerMailTarget target, @NotNull final ItemStack[] attachments) {
        // If the Bedrock form cannot be sent, the Java dialog below is shown instead.
        if (BedrockPlayers.isBedrock(sender) && BedrockComposeForm.show(ui, sender, target, attachments)) {
            return;
        }

        final boolean admin = (target != null);
        final String node = admin ? "compose-admin" : "compose";
        // When economy is off there is no money field. Its response is then null, which parseMoney
        // turns into 0.
        final boolean withMoney = ui.service().economy().isEnabled();

        final List<DialogInput> inputs = new ArrayList<>();

        // A server mail already has its target, so it has no recipient field.
        if (!admin) {
            inputs.add(DialogInput.text(RECIPIENT, label(ui, node, RECIPIENT, "Player"))
                    .maxLength(NAME_MAX_LENGTH).width(FIELD_WIDTH).build());
        }

        // The widget caps the subject length. A longer subject from another path is still refused
        // as SUBJECT_TOO_LONG.
        inputs.add(DialogInput.text(SUBJECT, label(ui, node, SUBJECT, "Subject"))
                .maxLength(ui.config().subjectMaxLength()).width(FIELD_WIDTH).build());

        // A multi-line box 120 high, with no line limit.
        inputs.add(DialogInput.text(MESSAGE, label(ui, node, MESSAGE, "Message"))
                .maxLength(ui.config().messageMaxLength()).width(FIELD_WIDTH)
                .multiline(TextDialogInput.MultilineOptions.create(null, 120)).build());

        if (withMoney) {
            inputs.add(DialogInput.text(MONEY, label(ui, node, MONEY, "Money"))
                    .maxLength(MONEY_MAX_LENGTH).initial("0").width(FIELD_WIDTH).build());
        }

        // A server mail is sent as the server, so it has no anonymous option.
        if (!admin) {
            inputs.add(DialogInput.bool(ANONYMOUS, label(ui, node, ANONYMOUS, "Send anonymously"))
                    .initial(false).build());
        }

        final ActionButton confirm = ActionButton.builder(
                        Text.parse(ui.menus().dialogText(node + ".buttons.confirm", "Send")))
                .action(DialogAction.customClick((response, audience) -> {
                    // A click while this player's send is already running does nothing.
                    if (!submitting.add(sender.getUniqueId())) return;
                    // Every ending path (sent, refuse, reportFailure) must clear this player from
                    // submitting, or Send stays dead.
                    submit(ui, sender, target, attachments, response);
                }, retryable()))
                .build();

        final ActionButton cancel = ActionButton.builder(
                        Text.parse(ui.menus().dialogText(node + ".buttons.cancel", "Cancel")))
                .action(DialogAction.customClick((response, audience) -> {
                    // Ignore Cancel while a send is in progress.
                    if (submitting.contains(sender.getUniqueId())) return;
                    // Cancel hands the attachments back to the player and frees the pending hold.
                    sender.closeDialog();
                    handBack(ui, sender, attachments);
                }, retryable()))
                .build();

        final Component title = Text.parse(ui.menus().dialogText(node + ".title", admin ? "Server mail" : "Write a letter"),
                Map.of("target", admin ? target.describe() : ""));

        // Escape is disabled, so the dialog is left only through Send or Cancel, both of which
        // settle the attachments. NONE keeps it open after a click, so a refused send can be fixed
        // in place.
        final Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(title)
                        .canCloseWithEscape(false)
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.NONE)
                        .inputs(inputs)
                        .build())
                .type(DialogType.confirmation(confirm, cancel)));

        sender.showDialog(dialog);
    }

    /**
     * Options for the dialog's buttons: they keep answering for {@link #BUTTON_LIFETIME} rather
     * than dying on first use, so the dialog stays usable after a failed send.
     */
    private static ClickCallback.Options retryable() {
        // Unlimited clicks within one hour, because a refused send leaves the same dialog in use.
        return ClickCallback.Options.builder().uses(ClickCallback.UNLIMITED_USES).lifetime(BUTTON_LIFETIME).build();
    }

    private static void submit(final MailUi ui, final Player sender, @Nullable final ServerMailTarget target,
                               final ItemStack[] attachments, final DialogResponseView response) {
        // The admin dialog has no recipient or anonymous inputs. Their nulls become "" and false.
        // No retry is passed because the dialog never closed.
        submit(ui, sender, target, attachments,
                new Draft(orEmpty(response.getText(RECIPIENT)), orEmpty(response.getText(SUBJECT)),
                        orEmpty(response.getText(MESSAGE)), parseMoney(response.getText(MONEY)),
                        Boolean.TRUE.equals(response.getBoolean(ANONYMOUS))), null);
    }

    /**
     * @param recipient  Free text the sender typed.
     * @param subject    Free text the sender typed.
     * @param message    Free text the sender typed.
     * @param money      Money they asked to enclose — {@code 0} sends none.
     * @param anonymous  Whether a player parcel should hide its sender; meaningless to a server mail.
     */
    public record Draft(@NotNull String recipient, @NotNull String subject, @NotNull String message,
                        double money, boolean anonymous) {}

    /**
     * Validate a submitted form and hand it to the mail flow.
     *
     * @param retry run to put the form back in front of the player with what they typed after a
     *              refused send. Pass {@code null} when the dialog is still open and nothing needs
     *              to be shown again.
     */
    static void submit(final MailUi ui, final Player sender, @Nullable final ServerMailTarget target,
                             final ItemStack[] attachments, final Draft draft, @Nullable final Consumer<Draft> retry) {
        final String subject = draft.subject();

        // The subject is checked before the target split, so it is required for server mail too.
        if (subject.isBlank()) {
            refuse(ui, sender, "errors.subject-required", draft, retry);
            return;
        }

        final String message = draft.message();
        final double money = draft.money();

        // A server mail has its target fixed by the command, so no recipient is needed.
        if (target != null) {
            dispatchServerMail(ui, sender, target, attachments, subject, message, money);
            return;
        }

        final String recipientName = draft.recipient().trim();
        if (recipientName.isEmpty()) {
            refuse(ui, sender, "errors.recipient-required", draft, retry);
            return;
        }

        // The name is resolved through a callback. Everything after it runs only once the lookup
        // answers.
        ui.service().resolveRecipient(recipientName, found -> {
            if (found.isEmpty()) {
                ui.lang().send(sender, "errors.player-not-found", Map.of("player", recipientName));
                // The message was already sent above, so refuse sends none of its own.
                refuse(ui, sender, null, draft, retry);
                return;
            }
            dispatchPlayerMail(ui, sender, attachments, subject, message, money,
                    draft.anonymous(), found.get(), recipientName, draft, retry);
        });
    }

    private static void dispatchPlayerMail(final MailUi ui, final Player sender, final ItemStack[] attachments,
                                           final String subject, final String message, final double money,
                                           final boolean anonymous, final UUID recipient, final String recipientName,
                                           final Draft draft, @Nullable final Consumer<Draft> retry) {
        // A blank message is sent as null.
        final SendRequest request = new SendRequest(
                recipient, sender.getUniqueId(), sender.getName(), anonymous,
                false, subject, blankToNull(message), attachments, money, null);
        // On failure, a retry reopens the Bedrock form. The Java dialog has none and simply stays
        // open.
        ui.service().send(request, sender, outcome -> {
            if (outcome.succeeded()) {
                sent(ui, sender, "success.mail-sent", Map.of("player", recipientName));
            } else {
                reportFailure(ui, sender, outcome);
                if (retry != null) retry.accept(draft);
            }
        });
    }

    private static void dispatchServerMail(final MailUi ui, final Player sender, final ServerMailTarget target,
                                           final ItemStack[] attachments, final String subject,
                                           final String message, final double money) {
        // When the target has no UUID, the sender's own UUID fills the recipient slot.
        final SendRequest template = new SendRequest(
                target.uuid() == null ? sender.getUniqueId() : target.uuid(),
                null, ui.serverMails().senderName(), false, true, subject,
                blankToNull(message), attachments, money, sender.getName());

        // Broadcast modes report only a count. A count of zero is their only refusal.
        switch (target.mode()) {
            case PLAYER -> ui.service().send(template, null, outcome -> {
                if (outcome.succeeded()) {
                    sent(ui, sender, "success.mail-sent", Map.of("player", target.describe()));
                } else {
                    reportFailure(ui, sender, outcome);
                }
            });
            case EVERYONE -> ui.service().sendToEveryone(template, count -> reportBroadcast(ui, sender, count));
            case ONLINE -> ui.service().sendToOnline(template, count -> reportBroadcast(ui, sender, count));
        }
    }

    private static void reportBroadcast(final MailUi ui, final Player sender, final int count) {
        // Nobody received it, so this is refused without a draft to reopen.
        if (count == 0) {
            refuse(ui, sender, "errors.no-recipients");
            return;
        }
        sent(ui, sender, "success.broadcast-sent", Map.of("count", String.valueOf(count)));
    }

    /** The send went out: close the dialog and tell the player. */
    private static void sent(final MailUi ui, final Player sender, final String langKey, final Map<String, String> values) {
        // Clearing submitting first lets the player start another send later.
        submitting.remove(sender.getUniqueId());
        sender.closeDialog();
        // The attachments went with the mail, so the hold is released without returning them.
        ui.pending().release(sender.getUniqueId());
        ui.lang().send(sender, langKey, values);
        ui.play(sender, Cue.MAIL_SENT);
    }

    private static void handBack(final MailUi ui, final Player sender, final ItemStack[] attachments) {
        ComposeMenu.returnToSender(sender, attachments);
        ui.pending().release(sender.getUniqueId());
    }

    /** A refusal with no draft to show again. */
    private static void refuse(final MailUi ui, final Player sender, final String langKey) {
        refuse(ui, sender, langKey, null, null);
    }

    /**
     * Refuse the send and, when a retry is given, show the form again with the draft intact.
     */
    private static void refuse(final MailUi ui, final Player sender, @Nullable final String langKey,
                               @Nullable final Draft draft, @Nullable final Consumer<Draft> retry) {
        // Clearing submitting makes Send answer again for the retry.
        submitting.remove(sender.getUniqueId());
        if (langKey != null) ui.lang().send(sender, langKey);
        ui.play(sender, Cue.ERROR);
        // Only the Bedrock path passes a retry. The Java dialog remains open on its own.
        if (retry != null && draft != null) retry.accept(draft);
    }

    private static void reportFailure(final MailUi ui, final Player sender, final SendOutcome outcome) {
        submitting.remove(sender.getUniqueId());
        // Only these outcomes have numbers to fill in; the rest use their message as is.
        final Map<String, String> placeholders = switch (outcome) {
            case SUBJECT_TOO_LONG -> Map.of("max", String.valueOf(ui.config().subjectMaxLength()));
            case MESSAGE_TOO_LONG -> Map.of("max", String.valueOf(ui.config().messageMaxLength()));
            case ON_COOLDOWN -> Map.of("seconds", String.valueOf(
                    ui.service().cooldowns().remainingSeconds(sender.getUniqueId(), ui.config().cooldownSeconds())));
            default -> Map.of();
        };
        ui.lang().send(sender, outcome.langKey(), placeholders);
        ui.play(sender, Cue.ERROR);
    }

    @Nullable
    private static String blankToNull(final String value) {
        return value.isBlank() ? null : value;
    }

    // -------------------------------------------------------------------------------- money field

    /**
     * Read what the player typed as money.
     *
     * <p>Blank, unparsable, zero and negative mean "no money" — a malformed string cancels the
     * parcel's money rather than the whole send. A comma works as the decimal separator.
     * Infinity and not-a-number are no money either.
     */
    static double parseMoney(@Nullable final String raw) {
        if (raw == null || raw.isBlank()) return 0.0d;
        try {
            // Commas become dots. "12,50" gives 12.5 and "-3" gives 0. "1e400" overflows to
            // infinity and gives 0. "1,000.5" fails to parse and gives 0.
            final double money = Double.parseDouble(raw.trim().replace(",", "."));
            return Double.isFinite(money) ? Math.max(0.0d, money) : 0.0d;
        } catch (final NumberFormatException notANumber) {
            return 0.0d;
        }
    }

    private static String orEmpty(@Nullable final String value) {
        return value == null ? "" : value;
    }

    private static Component label(final MailUi ui, final String node, final String field, final String fallback) {
        return Text.parse(ui.menus().dialogText(node + ".fields." + field + ".label", fallback));
    }
}
