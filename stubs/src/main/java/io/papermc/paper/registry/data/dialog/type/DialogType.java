// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.type.DialogType): the kind of a dialog.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import org.jetbrains.annotations.NotNull;

/** The kind of a dialog, which decides its buttons. */
public sealed interface DialogType permits ConfirmationType, NoticeType {

    static @NotNull ConfirmationType confirmation(@NotNull ActionButton yesButton, @NotNull ActionButton noButton) {
        return new ConfirmationType(yesButton, noButton);
    }

    static @NotNull NoticeType notice(@NotNull ActionButton action) {
        return new NoticeType(action);
    }
}
