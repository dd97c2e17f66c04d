// Stand-in for the Paper API (com.destroystokyo.paper.profile.PlayerProfile): a player's game profile.
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A game profile: an id and/or a name, plus properties such as the skin texture. */
public interface PlayerProfile {

    @Nullable UUID getId();

    @Nullable String getName();

    @NotNull Set<ProfileProperty> getProperties();

    /** Adds a property, replacing the one of the same name. */
    void setProperty(@NotNull ProfileProperty property);
}
