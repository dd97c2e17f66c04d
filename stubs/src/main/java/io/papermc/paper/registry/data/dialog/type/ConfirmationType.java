// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.type.ConfirmationType): a yes/no dialog.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import org.jetbrains.annotations.NotNull;

/** A dialog with a yes and a no button. */
public record ConfirmationType(@NotNull ActionButton yesButton, @NotNull ActionButton noButton) implements DialogType {
}
