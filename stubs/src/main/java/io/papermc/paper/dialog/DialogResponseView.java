// Stand-in for the Paper API (io.papermc.paper.dialog.DialogResponseView): the values sent with a dialog click.
package io.papermc.paper.dialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The input values a player submitted by pressing a dialog button; null for a key with no such input. */
public interface DialogResponseView {

    @Nullable String getText(@NotNull String key);

    @Nullable Boolean getBoolean(@NotNull String key);
}
