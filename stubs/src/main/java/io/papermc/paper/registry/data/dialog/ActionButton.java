// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.ActionButton): a dialog button.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A button of a dialog; {@code action} is null for nothing beyond the dialog's after-action. */
public record ActionButton(@NotNull Component label, @Nullable DialogAction action) {

    public static @NotNull Builder builder(@NotNull Component label) {
        return new Builder(label);
    }

    /** Builder of an {@link ActionButton}, with no action by default. */
    public static final class Builder {

        private final Component label;
        private @Nullable DialogAction action;

        private Builder(Component label) {
            this.label = label;
        }

        public @NotNull Builder action(@Nullable DialogAction action) {
            this.action = action;
            return this;
        }

        public @NotNull ActionButton build() {
            return new ActionButton(label, action);
        }
    }
}
