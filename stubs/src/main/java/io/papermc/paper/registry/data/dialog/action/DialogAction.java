// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.action.DialogAction): what a button does.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

import org.jetbrains.annotations.NotNull;

/** What pressing a dialog button does. */
public sealed interface DialogAction permits DialogAction.CustomClickAction {

    /** @return an action calling back into the server with the dialog's values */
    static @NotNull CustomClickAction customClick(@NotNull DialogActionCallback callback,
                                                  @NotNull ClickCallback.Options options) {
        return new CustomClickAction(callback, options);
    }

    /** Calls back into the server with the dialog's input values. */
    record CustomClickAction(@NotNull DialogActionCallback callback, @NotNull ClickCallback.Options options)
            implements DialogAction {
    }
}
