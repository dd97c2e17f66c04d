// Stand-in for Bukkit's block: a position in a stand-in world.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.jetbrains.annotations.NotNull;

/** A block position; blocks at the same position of the same world are equal. */
public record StandInBlock(@NotNull StandInWorld world, int x, int y, int z) implements Block {

    @Override
    public @NotNull StandInWorld getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public @NotNull Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public @NotNull Material getType() {
        return getBlockData().getMaterial();
    }

    @Override
    public void setType(@NotNull Material type) {
        // No physics runs here, unlike Bukkit's setType(Material), which applies physics to
        // neighbouring blocks.
        world.setData(x, y, z, StandInBlockData.of(type));
    }

    @Override
    public @NotNull BlockData getBlockData() {
        BlockData data = world.data(x, y, z);
        return data == null ? StandInBlockData.of(Material.AIR) : data;
    }

    @Override
    public void setBlockData(@NotNull BlockData data) {
        world.setData(x, y, z, data);
    }

    /** For the host: {@code <x> <y> <z> <block data>}. */
    public @NotNull String describe() {
        return x + " " + y + " " + z + " " + getBlockData().getAsString();
    }
}
