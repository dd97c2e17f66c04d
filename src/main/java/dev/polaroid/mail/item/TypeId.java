package dev.polaroid.mail.item;

import java.util.Locale;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * A namespaced identifier for the type of an item a mail stores.
 *
 * <p>Vanilla materials are stored as {@code minecraft:<id>}, while custom items
 * are stored as {@code <plugin>:<id>}, where the namespace names the item
 * provider (e.g. {@code oraxen}, {@code nexo}, {@code mythic}) and the id is
 * provider specific.</p>
 *
 * @param namespace lowercase namespace portion (e.g. {@code minecraft}, {@code oraxen})
 * @param id        id portion within the namespace
 */
public record TypeId(@NotNull String namespace, @NotNull String id) {

    public static final String VANILLA = "minecraft";

    /**
     * The namespace is lowercased even when the constructor is called directly, so equality
     * ignores the case of the namespace but not of the id.
     */
    public TypeId {
        namespace = namespace.toLowerCase(Locale.ROOT);
    }

    /**
     * Parses a stored string back into a type id.
     *
     * <p>Strings without a valid {@code namespace:id} shape (no colon, or a colon
     * at the start or end) are treated as vanilla, with surrounding colons
     * stripped. Vanilla ids are lowercased, so {@code MINECRAFT:STONE} resolves
     * exactly like {@code minecraft:stone}. Plugin ids are left alone, case
     * included.</p>
     */
    public static @NotNull TypeId fromString(@NotNull String raw) {
        String value = raw.trim();
        // The first colon splits the namespace from the id, and the id keeps any further colons.
        // "mythic:a:b" gives mythic / a:b.
        int index = value.indexOf(':');

        // No colon, a leading colon or a trailing colon all mean vanilla. "STONE" and ":stone:"
        // both give minecraft:stone.
        if (index <= 0 || index == value.length() - 1) {
            return new TypeId(VANILLA, stripSeparators(value).toLowerCase(Locale.ROOT));
        }

        String namespace = value.substring(0, index).toLowerCase(Locale.ROOT);
        String id = value.substring(index + 1);
        // Only vanilla ids are lowercased, because plugin ids may be case-sensitive.
        return new TypeId(namespace, VANILLA.equals(namespace) ? id.toLowerCase(Locale.ROOT) : id);
    }

    /** Creates a vanilla type id from a Bukkit material. */
    public static @NotNull TypeId from(@NotNull Material material) {
        // getKey() is already lowercase with no namespace, so DIAMOND_SWORD gives
        // minecraft:diamond_sword.
        return new TypeId(VANILLA, material.getKey().getKey());
    }

    public boolean isVanilla() {
        return VANILLA.equals(namespace);
    }

    @Override
    public @NotNull String toString() {
        return namespace + ':' + id;
    }

    private static String stripSeparators(String value) {
        int start = 0;
        int end = value.length();

        while (start < end && value.charAt(start) == ':') {
            start++;
        }
        while (end > start && value.charAt(end - 1) == ':') {
            end--;
        }
        return value.substring(start, end);
    }
}
