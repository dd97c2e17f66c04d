// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.input.DialogInput): an input field of a dialog.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

/** An input field of a dialog; its value is sent under {@link #key()} when a button is pressed. */
public sealed interface DialogInput permits TextDialogInput, BooleanDialogInput {

    @NotNull String key();

    static TextDialogInput.@NotNull Builder text(@NotNull String key, @NotNull Component label) {
        return new TextDialogInput.Builder(key, label);
    }

    static BooleanDialogInput.@NotNull Builder bool(@NotNull String key, @NotNull Component label) {
        return new BooleanDialogInput.Builder(key, label);
    }
}
