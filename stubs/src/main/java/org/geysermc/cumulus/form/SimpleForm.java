// Stand-in for Cumulus (org.geysermc.cumulus.form.SimpleForm): a form of text and buttons.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.impl.FormImpl;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.jetbrains.annotations.NotNull;

/** A form showing some text and a list of buttons. */
public interface SimpleForm extends Form {

    static @NotNull Builder builder() {
        return new FormImpl.Simple();
    }

    /** Builds a {@link SimpleForm}. */
    interface Builder extends FormBuilder<Builder, SimpleForm, SimpleFormResponse> {

        @NotNull Builder content(@NotNull String content);

        /**
         * Cumulus also has overloads that take a button image.
         */
        @NotNull Builder button(@NotNull String text);
    }
}
