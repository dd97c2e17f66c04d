// Stand-in for the Paper API (com.destroystokyo.paper.profile.ProfileProperty): one property of a game profile.
package com.destroystokyo.paper.profile;

import org.jetbrains.annotations.NotNull;

/** A named property of a profile, such as {@code textures}. */
public final class ProfileProperty {

    private final String name;
    private final String value;

    public ProfileProperty(@NotNull String name, @NotNull String value) {
        // No null check here, unlike Paper, which rejects a null name or value.
        this.name = name;
        this.value = value;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getValue() {
        return value;
    }
}
