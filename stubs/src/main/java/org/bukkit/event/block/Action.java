// Stand-in for the Bukkit API (org.bukkit.event.block.Action): the kinds of player interaction.
package org.bukkit.event.block;

/** What a player did in a {@link org.bukkit.event.player.PlayerInteractEvent}. */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
