// Stand-in for the Bukkit API (org.bukkit.block.data.BlockData): the state of a placed block.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/** The material of a block and its states, e.g. the direction it faces. */
public interface BlockData extends Cloneable {

    @NotNull Material getMaterial();

    /** The data as {@code minecraft:id[state=value]}. */
    @NotNull String getAsString();

    @NotNull BlockData clone();
}
