// Stand-in for the Bukkit API (org.bukkit.block.data.Directional): a block facing one of four or six faces.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;
import org.jetbrains.annotations.NotNull;

/** Block data with a facing (chests, furnaces, barrels...). */
public interface Directional extends BlockData {

    void setFacing(@NotNull BlockFace facing);
}
