// Stand-in for the Bukkit server's skull meta: the profile a player head shows.
package org.bukkit.standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The {@link SkullMeta} of player heads. */
public final class StandInSkullMeta extends StandInItemMeta implements SkullMeta {

    private @Nullable StandInProfile profile;

    @Override
    public void setPlayerProfile(@Nullable PlayerProfile source) {
        profile = source == null ? null : new StandInProfile(source.getId(), source.getName());
        if (source != null) {
            source.getProperties().forEach(profile::setProperty);
        }
    }

    /** The name of the player whose head this is, as the game names the item after it; or {@code null}. */
    public @Nullable String ownerName() {
        return profile == null ? null : profile.getName();
    }

    @Override
    public @NotNull Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        if (profile != null) {
            Map<String, Object> owner = new LinkedHashMap<>();
            put(owner, "id", profile.getId() == null ? null : profile.getId().toString());
            put(owner, "name", profile.getName());
            Map<String, String> properties = new LinkedHashMap<>();
            profile.getProperties().forEach(property -> properties.put(property.getName(), property.getValue()));
            owner.put("properties", properties);
            // Stored under "profile"; Bukkit's skull meta serializes its owner as "skull-owner".
            map.put("profile", owner);
        }
        return map;
    }

    @Override
    public void read(@NotNull Map<?, ?> map) {
        super.read(map);
        if (map.get("profile") instanceof Map<?, ?> owner) {
            String id = (String) owner.get("id");
            profile = new StandInProfile(id == null ? null : UUID.fromString(id), (String) owner.get("name"));
            ((Map<?, ?>) owner.get("properties")).forEach((name, value) ->
                profile.setProperty(new ProfileProperty((String) name, (String) value)));
        }
    }
}
