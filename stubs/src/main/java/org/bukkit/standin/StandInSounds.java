// Stand-in for the Bukkit sound registry (Registry.SOUNDS): the vanilla sound ids.
package org.bukkit.standin;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sound registry. It knows no list of sounds: any {@code minecraft:} key made of {@code [a-z0-9._]} names a
 * sound event, as vanilla's sound ids do; keys in other namespaces are unknown.
 */
public final class StandInSounds implements Registry<Sound> {

    @Override
    public @Nullable Sound get(@NotNull NamespacedKey key) {
        if (!key.getNamespace().equals("minecraft") || !key.getKey().matches("[a-z0-9._]+")) {
            return null;
        }
        // Unlike Bukkit, unregistered ids still yield a sound.
        return () -> key;
    }
}
