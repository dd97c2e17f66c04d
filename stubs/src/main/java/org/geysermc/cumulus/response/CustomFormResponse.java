// Stand-in for Cumulus (org.geysermc.cumulus.response.CustomFormResponse): the answer to a custom form.
package org.geysermc.cumulus.response;

import org.jetbrains.annotations.Nullable;

/** The answer to a custom form: one value per component, by component index. */
public interface CustomFormResponse {

    /** @return the text typed in that input, or {@code null} when the component is not an input */
    @Nullable String asInput(int index);

    /** @return the state of that toggle ({@code false} when the component is not a toggle) */
    boolean asToggle(int index);
}
