// Stand-in for the Paper server's player profile: an id, a name and properties in memory.
package org.bukkit.standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A {@link PlayerProfile} kept in memory; nothing is looked up online. */
public final class StandInProfile implements PlayerProfile {

    private final UUID id;
    private final String name;
    private final Map<String, ProfileProperty> properties = new LinkedHashMap<>();

    public StandInProfile(@Nullable UUID id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public @Nullable UUID getId() {
        return id;
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Override
    public @NotNull Set<ProfileProperty> getProperties() {
        return new LinkedHashSet<>(properties.values());
    }

    @Override
    public void setProperty(@NotNull ProfileProperty property) {
        properties.put(property.getName(), property);
    }
}
