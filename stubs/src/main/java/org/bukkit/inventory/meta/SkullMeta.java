// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): the details of a player head.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.jetbrains.annotations.Nullable;

/** The details of a player head: whose profile (and so skin) it shows. */
public interface SkullMeta extends ItemMeta {

    /** Sets or (with {@code null}) clears the profile; a copy is kept. */
    void setPlayerProfile(@Nullable PlayerProfile profile);
}
