// Stand-in for Cumulus (org.geysermc.cumulus.form.CustomForm): a form of input components.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.impl.FormImpl;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.jetbrains.annotations.NotNull;

/** A form of text inputs and toggles, with a submit button. */
public interface CustomForm extends Form {

    static @NotNull Builder builder() {
        return new FormImpl.Custom();
    }

    /** Builds a {@link CustomForm}. */
    interface Builder extends FormBuilder<Builder, CustomForm, CustomFormResponse> {

        /**
         * Cumulus also has labels, dropdowns and sliders.
         */
        @NotNull Builder input(@NotNull String text, @NotNull String placeholder, @NotNull String defaultText);

        @NotNull Builder toggle(@NotNull String text, boolean defaultValue);
    }
}
