// Stand-in for the Bukkit API (org.bukkit.GameMode): the game modes players are in here.
package org.bukkit;

/** The game mode of a player. */
public enum GameMode {
    CREATIVE, SURVIVAL
}
