package dev.polaroid.mail.config;

import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single configurable sound — what to play and at what volume and pitch.
 *
 * <p>Three values carry everything: a namespaced {@code key} like
 * {@code minecraft:block.note_block.pling}, a {@code volume} (0..{@link #MAX_VOLUME}), and a
 * {@code pitch} ({@link #MIN_PITCH}..{@link #MAX_PITCH}).
 */
public record SoundCue(@Nullable String key, float volume, float pitch) {

    /** Nothing to play — what an absent or blank {@code key} means. */
    public static final SoundCue SILENT = new SoundCue(null, SoundCue.DEFAULT_VOLUME, SoundCue.DEFAULT_PITCH);

    /**
     * These are compile-time constants, so SILENT above sees 1.0 even though it is declared first.
     */
    public static final float DEFAULT_VOLUME = 1.0f;
    public static final float DEFAULT_PITCH = 1.0f;

    public static final float MIN_PITCH = 0.5f;
    public static final float MAX_PITCH = 2.0f;

    public static final float MAX_VOLUME = 10.0f;

    /**
     * Read a cue from {@code section}.
     *
     * <p>A missing {@code volume} or {@code pitch} takes its default; one out of range is
     * clamped into range rather than rejected.
     */
    @NotNull
    public static SoundCue parse(@Nullable final ConfigurationSection section) {
        if (section == null) return SILENT;
        final String key = section.getString("key");
        if (key == null || key.isBlank()) return SILENT;
        return new SoundCue(
                key,
                (float) Math.clamp(section.getDouble("volume", DEFAULT_VOLUME), 0.0, MAX_VOLUME),
                (float) Math.clamp(section.getDouble("pitch", DEFAULT_PITCH), MIN_PITCH, MAX_PITCH)
        );
    }

    /** {@code true} when there is no key to play. */
    public boolean isSilent() {
        // Blank is checked here too, because the record constructor can be called directly with a
        // blank key.
        return key == null || key.isBlank();
    }

    /** Play this cue to {@code player}; an unknown or missing sound plays nothing. */
    public void playTo(@NotNull final Player player) {
        final Sound sound = resolve();
        if (sound == null) return;
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    @Nullable
    private Sound resolve() {
        if (isSilent()) return null;
        // The key is trimmed and lowercased first. A key with no namespace is read as minecraft. A
        // malformed key gives null, and an unregistered one finds no sound.
        final NamespacedKey namespaced = NamespacedKey.fromString(key.trim().toLowerCase(Locale.ROOT));
        return namespaced == null ? null : Registry.SOUNDS.get(namespaced);
    }
}
