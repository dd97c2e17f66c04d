// Stand-in for the Paper API (io.papermc.paper.dialog.Dialog): a dialog screen that can be shown to a player.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

import org.bukkit.standin.StandInDialogs;
import org.jetbrains.annotations.NotNull;

/** A dialog: a title, body, inputs and buttons, shown with {@code Audience#showDialog}. */
public interface Dialog extends DialogLike {

    /** Creates a dialog that is not kept in a registry; {@code value} fills in {@code factory.empty()}. */
    static @NotNull Dialog create(
            @NotNull Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        return StandInDialogs.create(value);
    }
}
