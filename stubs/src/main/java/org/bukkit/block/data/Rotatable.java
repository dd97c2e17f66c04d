// Stand-in for the Bukkit API (org.bukkit.block.data.Rotatable): a block turned to one of sixteen directions.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;
import org.jetbrains.annotations.NotNull;

/** Block data with a sixteen-step rotation (standing heads, signs and banners). */
public interface Rotatable extends BlockData {

    void setRotation(@NotNull BlockFace rotation);
}
