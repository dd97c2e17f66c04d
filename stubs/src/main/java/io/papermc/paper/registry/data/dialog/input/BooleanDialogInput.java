// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.input.BooleanDialogInput): a checkbox.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

/** A checkbox of a dialog, ticked at first when {@code initial}. */
public record BooleanDialogInput(@NotNull String key, @NotNull Component label, boolean initial)
        implements DialogInput {

    /** Builder of a {@link BooleanDialogInput}, unticked by default. */
    public static final class Builder {

        private final String key;
        private final Component label;
        private boolean initial;

        Builder(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        public @NotNull Builder initial(boolean initial) {
            this.initial = initial;
            return this;
        }

        public @NotNull BooleanDialogInput build() {
            return new BooleanDialogInput(key, label, initial);
        }
    }
}
