// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection): a section of a configuration.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values and nested sections under dot-separated paths. One-argument getters fall back to the root's defaults;
 * getters taking a fallback return that fallback instead.
 */
public interface ConfigurationSection {

    /** The keys of this section (with nested ones as dotted paths when {@code deep}). */
    @NotNull Set<String> getKeys(boolean deep);

    /** Whether a value is there, here or in the defaults. */
    boolean contains(@NotNull String path);

    /** The value, or the default value, or {@code null}. */
    @Nullable Object get(@NotNull String path);

    @Nullable Object get(@NotNull String path, @Nullable Object def);

    @Nullable String getString(@NotNull String path);

    @Nullable String getString(@NotNull String path, @Nullable String def);

    int getInt(@NotNull String path);

    int getInt(@NotNull String path, int def);

    boolean getBoolean(@NotNull String path);

    boolean getBoolean(@NotNull String path, boolean def);

    double getDouble(@NotNull String path);

    double getDouble(@NotNull String path, double def);

    long getLong(@NotNull String path);

    long getLong(@NotNull String path, long def);

    boolean isList(@NotNull String path);

    @Nullable List<?> getList(@NotNull String path);

    /** The list's strings, numbers and booleans as strings; empty when there is no list. */
    @NotNull List<String> getStringList(@NotNull String path);

    /** The list's numbers and numeric strings; empty when there is no list. */
    @NotNull List<Integer> getIntegerList(@NotNull String path);

    /** The section at the path (also one only the defaults have), or {@code null}. */
    @Nullable ConfigurationSection getConfigurationSection(@NotNull String path);
}
