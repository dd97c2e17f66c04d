package dev.polaroid.mail.dialog;

import dev.polaroid.mail.gui.ComposeMenu;
import dev.polaroid.mail.gui.MailUi;
import dev.polaroid.mail.hook.BedrockPlayers;
import dev.polaroid.mail.mail.ServerMailTarget;
import dev.polaroid.mail.util.Text;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compose form for a Bedrock player, in place of the Java dialog.
 *
 * <p>The fields mirror {@link ComposeDialog}: recipient, subject, message, money and the
 * anonymous toggle.
 */
public final class BedrockComposeForm {

    private BedrockComposeForm() {}

    /**
     * Open the form, or report that it could not be sent.
     *
     * @return {@code false} when the form could not be sent, so the caller can fall back to the
     *     Java dialog.
     */
    public static boolean show(@NotNull final MailUi ui, @NotNull final Player sender,
                               @Nullable final ServerMailTarget target,
                               @NotNull final ItemStack[] attachments) {
        // A blank draft, so the money field opens empty and shows its "0" placeholder.
        return show(ui, sender, target, attachments, new ComposeDialog.Draft("", "", "", 0, false));
    }

    private static boolean show(final MailUi ui, final Player sender, @Nullable final ServerMailTarget target,
                                final ItemStack[] attachments, final ComposeDialog.Draft draft) {
        // target.describe() is only reached when admin, so a null target is never dereferenced.
        final boolean admin = target != null;
        final String node = admin ? "compose-admin" : "compose";
        final boolean withMoney = ui.service().economy().isEnabled();

        // submit reads the answers back by position. Adding, removing or reordering a field here
        // must be matched there.
        final CustomForm.Builder form = CustomForm.builder()
                .title(plain(ui, node + ".title", admin ? "Server mail" : "Write a letter",
                        Map.of("target", admin ? target.describe() : "")));

        // A server mail already has its target, so it has no recipient field.
        if (!admin) form.input(label(ui, node, "recipient", "Player"), "Steve", draft.recipient());

        form.input(label(ui, node, "subject", "Subject"), "", draft.subject());
        form.input(label(ui, node, "message", "Message"), "", draft.message());

        // A retry shows the earlier amount; zero shows as blank so the placeholder appears.
        if (withMoney) form.input(label(ui, node, "money", "Money"), "0", money(draft));

        // A server mail is sent as the server, so it has no anonymous option.
        if (!admin) form.toggle(label(ui, node, "anonymous", "Send anonymously"), draft.anonymous());

        form.validResultHandler(response ->
                submit(ui, sender, target, attachments, admin, withMoney, response));
        // Closing or a bad response gives the attachments back and releases the pending hold. This
        // runs on the main thread.
        form.closedOrInvalidResultHandler(() -> onMainThread(ui, () -> {
            ComposeMenu.returnToSender(sender, attachments);
            ui.pending().release(sender.getUniqueId());
        }));

        return BedrockPlayers.send(sender, form.build());
    }

    private static void submit(final MailUi ui, final Player sender, @Nullable final ServerMailTarget target,
                               final ItemStack[] attachments, final boolean admin, final boolean withMoney,
                               final CustomFormResponse response) {
        // index advances only past fields that show() actually added, in the same order.
        int index = 0;
        final String recipient = admin ? "" : response.asInput(index++);
        final String subject = response.asInput(index++);
        final String message = response.asInput(index++);
        final String money = withMoney ? response.asInput(index++) : "0";
        // The toggle is last, so index is not advanced after it. A server mail is never anonymous.
        final boolean anonymous = !admin && response.asToggle(index);

        final ComposeDialog.Draft draft = new ComposeDialog.Draft(
                orEmpty(recipient), orEmpty(subject), orEmpty(message),
                ComposeDialog.parseMoney(money), anonymous
        );

        // A refused send reopens this form with the parsed draft. Money that could not be parsed
        // comes back blank.
        onMainThread(ui, () -> ComposeDialog.submit(ui, sender, target, attachments, draft, retry ->
                show(ui, sender, target, attachments, retry)));
    }

    /** Form responses may arrive off the main thread; the work below must run on it. */
    private static void onMainThread(final MailUi ui, final Runnable task) {
        // On the main thread the task runs at once; otherwise it waits for the next tick.
        if (ui.plugin().getServer().isPrimaryThread()) {
            task.run();
            return;
        }
        ui.plugin().getServer().getScheduler().runTask(ui.plugin(), task);
    }

    private static String money(final ComposeDialog.Draft draft) {
        // For example, 12.5 shows as "12.5" and 0 shows as "".
        return draft.money() > 0 ? String.valueOf(draft.money()) : "";
    }

    private static String label(final MailUi ui, final String node, final String field, final String fallback) {
        return plain(ui, node + ".fields." + field + ".label", fallback, Map.of());
    }

    private static String plain(final MailUi ui, final String node, final String fallback,
                                final Map<String, String> placeholders) {
        return Text.plain(Text.parse(ui.menus().dialogText(node, fallback), placeholders));
    }

    private static String orEmpty(@Nullable final String value) {
        return value == null ? "" : value;
    }
}
