// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataContainer): typed custom data on an object.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Custom values stored under namespaced keys, each with its {@link PersistentDataType}. */
public interface PersistentDataContainer {

    /** Stores a value under the key, replacing any earlier one. */
    <P, C> void set(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type, @NotNull C value);

    /** Whether a value of the given type is stored under the key. */
    <P, C> boolean has(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type);

    /** The value of the given type stored under the key, or {@code null}. */
    <P, C> @Nullable C get(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type);

    <P, C> @NotNull C getOrDefault(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type,
                                   @NotNull C defaultValue);
}
