// Stand-in for Cumulus (org.geysermc.cumulus.response.SimpleFormResponse): the answer to a simple form.
package org.geysermc.cumulus.response;

/** The answer to a simple form: the pressed button. */
public interface SimpleFormResponse {

    /** @return the index of the pressed button, from 0 */
    int clickedButtonId();
}
