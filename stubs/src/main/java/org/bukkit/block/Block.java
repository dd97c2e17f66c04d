// Stand-in for the Bukkit API (org.bukkit.block.Block): one block position in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.jetbrains.annotations.NotNull;

/** A block position; its type and data are read from and written to the world. */
public interface Block {

    @NotNull World getWorld();

    int getX();

    int getY();

    int getZ();

    @NotNull Location getLocation();

    @NotNull Material getType();

    void setType(@NotNull Material type);

    /** A copy of the block's data. */
    @NotNull BlockData getBlockData();

    void setBlockData(@NotNull BlockData data);
}
