// Stand-in for the Bukkit API (org.bukkit.World): a world of blocks and entities.
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A world: blocks by position and the entities in it. */
public interface World {

    @NotNull String getName();

    @NotNull Block getBlockAt(int x, int y, int z);

    /** Spawns an entity of the given type; {@code function} runs on it before it is added to the world. */
    <T extends Entity> @NotNull T spawn(@NotNull Location location, @NotNull Class<T> clazz,
            @Nullable Consumer<? super T> function);

    /** Drops the stack as an item entity, as a broken block would. */
    @NotNull Item dropItemNaturally(@NotNull Location location, @NotNull ItemStack item);

    @NotNull List<Player> getPlayers();
}
