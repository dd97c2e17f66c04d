// Stand-in for Cumulus (org.geysermc.cumulus.form.util.FormBuilder): the members every form builder shares.
package org.geysermc.cumulus.form.util;

import java.util.function.Consumer;

import org.geysermc.cumulus.form.Form;
import org.jetbrains.annotations.NotNull;

/** The members shared by every form builder: {@code B} itself, building an {@code F} answered with an {@code R}. */
public interface FormBuilder<B extends FormBuilder<B, F, R>, F extends Form, R> {

    @NotNull B title(@NotNull String title);

    /** Sets what runs when the player submits a valid answer. */
    @NotNull B validResultHandler(@NotNull Consumer<R> handler);

    /** Sets what runs when the player closes the form or the answer is invalid. */
    @NotNull B closedOrInvalidResultHandler(@NotNull Runnable handler);

    @NotNull F build();
}
