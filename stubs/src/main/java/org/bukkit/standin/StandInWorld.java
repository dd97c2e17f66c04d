// Stand-in for Bukkit's world: blocks by position and the entities spawned in it.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A flat, empty world: every block is air until set. Entities (text and item displays, dropped items) get ids
 * from a counter, so runs are repeatable. Players are in the world while they are online.
 */
public final class StandInWorld implements World {

    private final String name;
    private final Map<Position, BlockData> blocks = new LinkedHashMap<>();
    private final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
    private long nextEntity = 1;

    StandInWorld(@NotNull String name) {
        this.name = name;
    }

    private record Position(int x, int y, int z) {
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull StandInBlock getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    /** A copy of the data of the block, or null for air. */
    synchronized @Nullable BlockData data(int x, int y, int z) {
        BlockData data = blocks.get(new Position(x, y, z));
        return data == null ? null : data.clone();
    }

    synchronized void setData(int x, int y, int z, @NotNull BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(new Position(x, y, z));
        } else {
            blocks.put(new Position(x, y, z), data.clone());
        }
    }

    @Override
    public <T extends Entity> @NotNull T spawn(@NotNull Location location, @NotNull Class<T> clazz,
            @Nullable Consumer<? super T> function) {
        StandInEntity spawned;
        if (clazz == TextDisplay.class) {
            spawned = new StandInTextDisplay(this, location, nextId());
        } else if (clazz == ItemDisplay.class) {
            spawned = new StandInItemDisplay(this, location, nextId());
        } else {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        T entity = clazz.cast(spawned);
        if (function != null) {
            function.accept(entity);
        }
        addEntity(spawned);
        return entity;
    }

    /** Drops the stack at the middle of the block the location is in. */
    @Override
    public @NotNull Item dropItemNaturally(@NotNull Location location, @NotNull ItemStack item) {
        StandInItem drop = new StandInItem(this, new Location(this, location.getBlockX() + 0.5,
                location.getBlockY() + 0.5, location.getBlockZ() + 0.5), nextId(), item);
        addEntity(drop);
        return drop;
    }

    @Override
    public @NotNull List<Player> getPlayers() {
        return new ArrayList<>(StandInServer.get().getOnlinePlayers());
    }

    /**
     * The entities (not players) in the column of blocks from the location's block up to three blocks above it,
     * where a block's hologram or dropped items are; for the host's {@code look}.
     */
    public synchronized @NotNull List<StandInEntity> entitiesAt(@NotNull Location location) {
        List<StandInEntity> found = new ArrayList<>();
        for (StandInEntity entity : entities.values()) {
            Location at = entity.getLocation();
            int above = at.getBlockY() - location.getBlockY();
            if (at.getBlockX() == location.getBlockX() && at.getBlockZ() == location.getBlockZ()
                    && above >= 0 && above <= 3) {
                found.add(entity);
            }
        }
        return found;
    }

    private synchronized void addEntity(@NotNull StandInEntity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    synchronized void removeEntity(@NotNull StandInEntity entity) {
        entities.remove(entity.getUniqueId());
    }

    private synchronized UUID nextId() {
        return new UUID(0x5EED_0000_0000_0000L, nextEntity++);
    }
}
