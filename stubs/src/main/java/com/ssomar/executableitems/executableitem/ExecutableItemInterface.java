// Stand-in for the ExecutableItems API (com.ssomar.executableitems.executableitem.ExecutableItemInterface): one item.
package com.ssomar.executableitems.executableitem;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One ExecutableItems item. */
public interface ExecutableItemInterface {

    @NotNull String getId();

    /** @return a new stack, or {@code null} when the item has left the registry */
    @Nullable ItemStack buildItem(int amount, @NotNull Optional<Player> creator);
}
