// Stand-in for the Bukkit API (org.bukkit.block.BlockFace): the 16 compass directions.
package org.bukkit.block;

/** A direction: the sixteen rotations of rotatable blocks, the first four also the facings of directional ones. */
public enum BlockFace {
    NORTH, EAST, SOUTH, WEST,
    NORTH_EAST, NORTH_WEST, SOUTH_EAST, SOUTH_WEST,
    WEST_NORTH_WEST, NORTH_NORTH_WEST, NORTH_NORTH_EAST, EAST_NORTH_EAST,
    EAST_SOUTH_EAST, SOUTH_SOUTH_EAST, SOUTH_SOUTH_WEST, WEST_SOUTH_WEST
}
