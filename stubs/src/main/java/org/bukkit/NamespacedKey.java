// Stand-in for the Bukkit API (org.bukkit.NamespacedKey): a "namespace:key" identifier.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A namespaced identifier such as {@code minecraft:paper}; a plugin's keys use its lowercased name. */
public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    /**
     * Takes any namespace and key unchecked, unlike Bukkit, which throws IllegalArgumentException
     * when either breaks its character rules.
     */
    public NamespacedKey(@NotNull String namespace, @NotNull String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(@NotNull Plugin plugin, @NotNull String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static @NotNull NamespacedKey minecraft(@NotNull String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** Parses {@code "namespace:key"} or a bare {@code "key"} (namespace minecraft); {@code null} when invalid. */
    public static @Nullable NamespacedKey fromString(@NotNull String string) {
        // An empty string gives null here, where Bukkit throws IllegalArgumentException.
        int colon = string.indexOf(':');
        String namespace = colon <= 0 ? MINECRAFT : string.substring(0, colon);
        String key = string.substring(colon + 1);
        if (!VALID_NAMESPACE.matcher(namespace).matches() || !VALID_KEY.matcher(key).matches()) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public @NotNull String getNamespace() {
        return namespace;
    }

    public @NotNull String getKey() {
        return key;
    }

    public @NotNull String asString() {
        return namespace + ':' + key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
