// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.input.TextDialogInput): a text field.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A text field of a dialog; {@code multiline} is null for a single line. */
public record TextDialogInput(@NotNull String key, int width, @NotNull Component label, @NotNull String initial,
                              int maxLength, @Nullable MultilineOptions multiline) implements DialogInput {

    /** Settings of a multi-line text field; null means no line limit or the default height. */
    public record MultilineOptions(@Nullable Integer maxLines, @Nullable Integer height) {

        public static @NotNull MultilineOptions create(@Nullable Integer maxLines, @Nullable Integer height) {
            return new MultilineOptions(maxLines, height);
        }
    }

    /** Builder of a {@link TextDialogInput}: 200 wide, empty, at most 32 characters, one line. */
    public static final class Builder {

        private final String key;
        private final Component label;
        private int width = 200;
        private String initial = "";
        private int maxLength = 32;
        private @Nullable MultilineOptions multiline;

        Builder(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        public @NotNull Builder width(int width) {
            this.width = width;
            return this;
        }

        public @NotNull Builder initial(@NotNull String initial) {
            this.initial = initial;
            return this;
        }

        public @NotNull Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public @NotNull Builder multiline(@Nullable MultilineOptions multiline) {
            this.multiline = multiline;
            return this;
        }

        public @NotNull TextDialogInput build() {
            return new TextDialogInput(key, width, label, initial, maxLength, multiline);
        }
    }
}
