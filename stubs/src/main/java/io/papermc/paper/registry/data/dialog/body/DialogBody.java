// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.body.DialogBody): an element of a dialog body.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

/** An element of a dialog's body. */
public sealed interface DialogBody permits PlainMessageDialogBody {

    static @NotNull PlainMessageDialogBody plainMessage(@NotNull Component contents, int width) {
        return new PlainMessageDialogBody(contents, width);
    }
}
