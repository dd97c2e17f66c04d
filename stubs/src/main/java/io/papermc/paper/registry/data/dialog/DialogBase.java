// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.DialogBase): the common part of every dialog.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

/** Title, body, inputs and behaviour of a dialog. */
public record DialogBase(@NotNull Component title, boolean canCloseWithEscape, boolean pause,
                         @NotNull DialogAfterAction afterAction, @NotNull List<DialogBody> body,
                         @NotNull List<DialogInput> inputs) {

    /** @return a builder with the given title, closable with Escape, pausing, closing after an action */
    public static @NotNull Builder builder(@NotNull Component title) {
        return new Builder(title);
    }

    /** What the client does with the dialog after a button was pressed. */
    public enum DialogAfterAction {
        CLOSE,
        NONE
    }

    /** Builder of a {@link DialogBase}. */
    public static final class Builder {

        private final Component title;
        private boolean canCloseWithEscape = true;
        private boolean pause = true;
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();

        private Builder(Component title) {
            this.title = title;
        }

        public @NotNull Builder canCloseWithEscape(boolean canCloseWithEscape) {
            this.canCloseWithEscape = canCloseWithEscape;
            return this;
        }

        /** Sets whether the dialog pauses a single-player game. */
        public @NotNull Builder pause(boolean pause) {
            this.pause = pause;
            return this;
        }

        /** Sets what happens after a button is pressed. */
        public @NotNull Builder afterAction(@NotNull DialogAfterAction afterAction) {
            this.afterAction = afterAction;
            return this;
        }

        public @NotNull Builder body(@NotNull List<? extends DialogBody> body) {
            this.body = List.copyOf(body);
            return this;
        }

        public @NotNull Builder inputs(@NotNull List<? extends DialogInput> inputs) {
            this.inputs = List.copyOf(inputs);
            return this;
        }

        public @NotNull DialogBase build() {
            return new DialogBase(title, canCloseWithEscape, pause, afterAction, body, inputs);
        }
    }
}
