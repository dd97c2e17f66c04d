/*
 * Builds player-head items from a text id without needing any other plugin. The trimmed id selects
 * one of three cases in order: the word self, then any string at least MIN_TEXTURE_LENGTH
 * characters long, treated as a texture value, and otherwise a UUID or player name. The resolver
 * only builds items and never recognises existing stacks.
 */
package dev.polaroid.mail.item.provider;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import dev.polaroid.mail.item.ItemResolver;
import dev.polaroid.mail.item.TypeId;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code head:SELF}, a base64 skin-texture (60+ chars), or a player name / UUID. Always available —
 * a player skull needs no plugin.
 */
public final class HeadResolver implements ItemResolver {

    public static final String NAMESPACE = "head";

    /**
     * Length alone decides between the texture branch and the name-or-UUID branch: 60 or more
     * characters is a texture, anything shorter is not.
     */
    private static final int MIN_TEXTURE_LENGTH = 60;

    private static final String SELF = "self";

    @Override public @NotNull String namespace() { return NAMESPACE; }

    @Override public boolean isPluginEnabled() { return true; }

    /**
     * Recognition is not supported: matches is always false and resolveId always null, so stacks
     * are never mapped back to a head id.
     */
    @Override public boolean matches(@NotNull ItemStack item) { return false; }

    @Override public @Nullable TypeId resolveId(@NotNull ItemStack item) { return null; }

    @Override
    public @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);

        // If the meta is not a SkullMeta, no head is built and null is returned.
        if (!(skull.getItemMeta() instanceof SkullMeta meta)) return null;

        String value = id.trim();

        if (value.isEmpty()) return null;

        // Matched case-insensitively, so SELF, Self and self all copy the recipient's profile.
        // Without a player there is nothing to copy, so null is returned.
        if (SELF.equalsIgnoreCase(value)) {
            if (player == null) return null;

            meta.setPlayerProfile(player.getPlayerProfile());
        } else if (value.length() >= MIN_TEXTURE_LENGTH) {
            // A base64 skin-texture value.
            meta.setPlayerProfile(textureProfile(value));
        } else {
            // Otherwise treat as a player name or UUID.
            meta.setPlayerProfile(namedProfile(value));
        }

        skull.setItemMeta(meta);

        return skull;
    }

    private static PlayerProfile textureProfile(String texture) {
        // nameUUIDFromBytes hashes the texture's UTF-8 bytes, so the same texture always yields
        // the same profile UUID.
        UUID uuid = UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8));

        PlayerProfile profile = Bukkit.createProfile(uuid, null);

        profile.setProperty(new ProfileProperty("textures", texture));

        return profile;
    }

    private static PlayerProfile namedProfile(String nameOrUuid) {
        try {
            // Example: a string in the dashed UUID form parses and gives a profile by UUID. A name
            // like Steve makes fromString throw IllegalArgumentException, and the profile is
            // created by name instead.
            return Bukkit.createProfile(UUID.fromString(nameOrUuid), null);
        } catch (IllegalArgumentException notAUuid) {
            return Bukkit.createProfile(null, nameOrUuid);
        }
    }
}
