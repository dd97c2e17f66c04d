// Stand-in for the Bukkit API (org.bukkit.Sound): a sound event, an interface since 1.21.
package org.bukkit;

/** A sound the game can play; looked up by key in {@link Registry#SOUNDS}. */
public interface Sound extends Keyed {
}
