// Stand-in for Bukkit's block data: a material with its facing or rotation state.
package org.bukkit.standin;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rotatable;
import org.jetbrains.annotations.NotNull;

/**
 * Block data for a material. Standing heads, skulls, signs and banners are {@link Rotatable}; chests, barrels,
 * furnaces and the like are {@link Directional}; everything else has no state.
 */
public class StandInBlockData implements BlockData {

    /** The sixteen rotations in the order of the game's rotation values (0 = south, clockwise). */
    private static final List<BlockFace> ROTATIONS = List.of(
            BlockFace.SOUTH, BlockFace.SOUTH_SOUTH_WEST, BlockFace.SOUTH_WEST, BlockFace.WEST_SOUTH_WEST,
            BlockFace.WEST, BlockFace.WEST_NORTH_WEST, BlockFace.NORTH_WEST, BlockFace.NORTH_NORTH_WEST,
            BlockFace.NORTH, BlockFace.NORTH_NORTH_EAST, BlockFace.NORTH_EAST, BlockFace.EAST_NORTH_EAST,
            BlockFace.EAST, BlockFace.EAST_SOUTH_EAST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_SOUTH_EAST);
    private static final Set<String> DIRECTIONAL = Set.of("CHEST", "BARREL");

    private final Material material;

    private StandInBlockData(@NotNull Material material) {
        this.material = material;
    }

    /** Fresh block data for the material, with the default state. */
    public static @NotNull BlockData of(@NotNull Material material) {
        String name = material.name();
        if (name.endsWith("_HEAD")) {
            return new Rotation(material, BlockFace.SOUTH);
        }
        return DIRECTIONAL.contains(name) ? new Facing(material, BlockFace.NORTH) : new StandInBlockData(material);
    }

    /** The way a block placed by a player with this yaw faces: towards the player, in sixteen or four steps. */
    static @NotNull BlockFace towards(float yaw, boolean cardinal) {
        int step = Math.floorMod(Math.round(yaw / 22.5f), 16);
        if (cardinal) {
            step = Math.round(step / 4f) * 4;
        }
        return ROTATIONS.get((step + 8) % 16);
    }

    @Override
    public @NotNull Material getMaterial() {
        return material;
    }

    @Override
    public @NotNull String getAsString() {
        return material.getKey().asString() + state();
    }

    /** The state part of {@link #getAsString()}, e.g. {@code [facing=north]}. */
    protected @NotNull String state() {
        return "";
    }

    @Override
    public @NotNull StandInBlockData clone() {
        return new StandInBlockData(material);
    }

    private static final class Facing extends StandInBlockData implements Directional {

        private BlockFace facing;

        Facing(Material material, BlockFace facing) {
            super(material);
            this.facing = facing;
        }

        @Override
        public void setFacing(@NotNull BlockFace facing) {
            this.facing = facing;
        }

        @Override
        protected @NotNull String state() {
            return "[facing=" + facing.name().toLowerCase(Locale.ROOT) + "]";
        }

        @Override
        public @NotNull StandInBlockData clone() {
            return new Facing(getMaterial(), facing);
        }
    }

    private static final class Rotation extends StandInBlockData implements Rotatable {

        private BlockFace rotation;

        Rotation(Material material, BlockFace rotation) {
            super(material);
            this.rotation = rotation;
        }

        @Override
        public void setRotation(@NotNull BlockFace rotation) {
            this.rotation = rotation;
        }

        @Override
        protected @NotNull String state() {
            return "[rotation=" + ROTATIONS.indexOf(rotation) + "]";
        }

        @Override
        public @NotNull StandInBlockData clone() {
            return new Rotation(getMaterial(), rotation);
        }
    }
}
