// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.type.NoticeType): a dialog with one button.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import org.jetbrains.annotations.NotNull;

/** A dialog with a single button. */
public record NoticeType(@NotNull ActionButton action) implements DialogType {
}
