// Stand-in for the Paper dialog implementation: builds dialogs, and lists and presses them in place of a client.
package org.bukkit.standin;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody;
import io.papermc.paper.registry.data.dialog.input.BooleanDialogInput;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.ConfirmationType;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.data.dialog.type.NoticeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The server side of dialogs: builds them for {@link Dialog#create}, and reads and presses them for the host. */
public final class StandInDialogs {

    private StandInDialogs() {
    }

    private record StandInDialog(DialogBase base, DialogType type) implements Dialog, DialogRegistryEntry {
    }

    private static final class EntryBuilder implements DialogRegistryEntry.Builder {

        private DialogBase base;
        private DialogType type;

        @Override
        public @NotNull DialogRegistryEntry.Builder base(@NotNull DialogBase dialogBase) {
            this.base = dialogBase;
            return this;
        }

        @Override
        public @NotNull DialogRegistryEntry.Builder type(@NotNull DialogType dialogType) {
            this.type = dialogType;
            return this;
        }
    }

    public static @NotNull Dialog create(
            @NotNull Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        EntryBuilder builder = new EntryBuilder();
        RegistryBuilderFactory<Dialog, EntryBuilder> factory = () -> builder;
        value.accept(factory);
        return new StandInDialog(builder.base, builder.type);
    }

    /**
     * Lists what a player sees: {@code title: <text>}, one {@code body: <text>} per body element, one
     * {@code input <key> (<text|bool>) "<label>" = <initial>} per input, one {@code button "<label>"} per button.
     */
    public static @NotNull List<String> describe(@NotNull DialogLike dialog) {
        StandInDialog known = (StandInDialog) dialog;
        List<String> lines = new ArrayList<>();
        lines.add("title: " + plain(known.base().title()));
        for (DialogBody body : known.base().body()) {
            lines.add("body: " + plain(((PlainMessageDialogBody) body).contents()));
        }
        for (DialogInput input : known.base().inputs()) {
            if (input instanceof TextDialogInput text) {
                lines.add("input " + text.key() + " (text) \"" + plain(text.label()) + "\" = " + text.initial());
            } else if (input instanceof BooleanDialogInput bool) {
                lines.add("input " + bool.key() + " (bool) \"" + plain(bool.label()) + "\" = " + bool.initial());
            }
        }
        for (ActionButton button : buttons(known.type())) {
            lines.add("button \"" + plain(button.label()) + "\"");
        }
        return lines;
    }

    /**
     * Presses the button with the given plain label (any case): closes the dialog when its after-action is
     * {@code CLOSE}, then runs the button's custom-click callback, if any, with the input values. A text input not
     * in {@code values} sends its initial text; typed text is sent whole, even beyond the input's maximum length.
     * A checkbox takes "true" or "false".
     *
     * @return false when the dialog has no such button
     * @throws IllegalArgumentException when a key is not an input of the dialog or a checkbox value is not a boolean
     */
    public static boolean press(@NotNull DialogLike dialog, @NotNull Audience who, @NotNull String buttonLabel,
                                @NotNull Map<String, String> values) {
        StandInDialog known = (StandInDialog) dialog;
        ActionButton pressed = buttons(known.type()).stream()
                .filter(button -> plain(button.label()).equalsIgnoreCase(buttonLabel.trim()))
                .findFirst().orElse(null);
        if (pressed == null) {
            return false;
        }
        Map<String, Object> response = response(known.base(), values);
        if (known.base().afterAction() == DialogBase.DialogAfterAction.CLOSE) {
            who.closeDialog();
        }
        if (pressed.action() instanceof DialogAction.CustomClickAction click) {
            click.callback().accept(new ResponseView(response), who);
        }
        return true;
    }

    /** The values the client would send: every input of the dialog, typed or initial. */
    private static Map<String, Object> response(DialogBase base, Map<String, String> values) {
        Map<String, Object> response = new HashMap<>();
        Set<String> unused = new HashSet<>(values.keySet());
        for (DialogInput input : base.inputs()) {
            String typed = values.get(input.key());
            unused.remove(input.key());
            if (input instanceof TextDialogInput text) {
                response.put(text.key(), typed == null ? text.initial() : typed);
            } else if (input instanceof BooleanDialogInput bool) {
                response.put(bool.key(), typed == null ? bool.initial() : parseBoolean(bool.key(), typed.trim()));
            }
        }
        if (!unused.isEmpty()) {
            throw new IllegalArgumentException("the dialog has no input " + unused);
        }
        return response;
    }

    private static boolean parseBoolean(String key, String typed) {
        if (!typed.equalsIgnoreCase("true") && !typed.equalsIgnoreCase("false")) {
            throw new IllegalArgumentException(key + " takes true or false, not '" + typed + "'");
        }
        return Boolean.parseBoolean(typed);
    }

    private record ResponseView(Map<String, Object> values) implements DialogResponseView {

        @Override
        public @Nullable String getText(@NotNull String key) {
            return values.get(key) instanceof String text ? text : null;
        }

        @Override
        public @Nullable Boolean getBoolean(@NotNull String key) {
            return values.get(key) instanceof Boolean bool ? bool : null;
        }
    }

    private static List<ActionButton> buttons(DialogType type) {
        if (type instanceof ConfirmationType confirmation) {
            return List.of(confirmation.yesButton(), confirmation.noButton());
        }
        return List.of(((NoticeType) type).action());
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
