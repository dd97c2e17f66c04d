// Stand-in for the Bukkit API (org.bukkit.Registry): keyed lookups of game objects.
package org.bukkit;

import org.bukkit.standin.StandInSounds;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A registry of keyed game objects. */
public interface Registry<T extends Keyed> {

    /** The vanilla sound events. */
    Registry<Sound> SOUNDS = new StandInSounds();

    @Nullable T get(@NotNull NamespacedKey key);
}
