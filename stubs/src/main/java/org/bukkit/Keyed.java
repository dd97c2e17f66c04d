// Stand-in for the Bukkit API (org.bukkit.Keyed): a thing identified by a namespaced key.
package org.bukkit;

import org.jetbrains.annotations.NotNull;

/** Something with a {@link NamespacedKey}. */
public interface Keyed {

    @NotNull NamespacedKey getKey();
}
