// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible): something that holds permissions.
package org.bukkit.permissions;

import org.jetbrains.annotations.NotNull;

/** An object whose permissions can be checked. */
public interface Permissible {

    /** The value of the permission: explicit, else its registered default, else whether this is an operator. */
    boolean hasPermission(@NotNull String name);
}
