// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody): text in a dialog.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

/** A text element of a dialog body, {@code width} pixels wide. */
public record PlainMessageDialogBody(@NotNull Component contents, int width) implements DialogBody {
}
