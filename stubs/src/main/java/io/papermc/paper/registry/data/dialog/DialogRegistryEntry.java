// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.DialogRegistryEntry): what a dialog is made of.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.RegistryBuilder;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import org.jetbrains.annotations.NotNull;

/** The parts of a dialog: its base (title, body, inputs...) and its type (which buttons it has). */
public interface DialogRegistryEntry {

    @NotNull DialogBase base();

    @NotNull DialogType type();

    /** Builder of a dialog; both parts must be set. */
    interface Builder extends RegistryBuilder<Dialog> {

        @NotNull Builder base(@NotNull DialogBase dialogBase);

        @NotNull Builder type(@NotNull DialogType dialogType);
    }
}
