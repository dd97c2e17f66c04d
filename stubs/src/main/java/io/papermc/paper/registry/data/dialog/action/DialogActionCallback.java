// Stand-in for the Paper API (io.papermc.paper.registry.data.dialog.action.DialogActionCallback): a button handler.
package io.papermc.paper.registry.data.dialog.action;

import io.papermc.paper.dialog.DialogResponseView;

import net.kyori.adventure.audience.Audience;

import org.jetbrains.annotations.NotNull;

/** Runs on the server when a player presses a button with a custom-click action. */
@FunctionalInterface
public interface DialogActionCallback {

    void accept(@NotNull DialogResponseView response, @NotNull Audience audience);
}
