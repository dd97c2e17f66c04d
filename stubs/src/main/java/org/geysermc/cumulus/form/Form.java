// Stand-in for Cumulus (org.geysermc.cumulus.form.Form): the base type of every Bedrock form.
package org.geysermc.cumulus.form;

import org.jetbrains.annotations.NotNull;

/** A Bedrock form, sent to a player through Floodgate. */
public interface Form {

    @NotNull String title();
}
