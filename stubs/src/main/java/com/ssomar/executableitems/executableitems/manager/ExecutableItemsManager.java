// Stand-in for the ExecutableItems API (com.ssomar.executableitems.executableitems.manager.ExecutableItemsManager).
package com.ssomar.executableitems.executableitems.manager;

import com.ssomar.executableitems.executableitem.ExecutableItemInterface;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInItemPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** ExecutableItems' item manager, over the plugin's registry. */
public final class ExecutableItemsManager {

    private static final String PLUGIN = "ExecutableItems";

    public @NotNull Optional<ExecutableItemInterface> getExecutableItem(@Nullable String id) {
        return StandInItemPlugin.create(PLUGIN, id) == null ? Optional.empty() : Optional.of(new Item(id));
    }

    public @NotNull Optional<ExecutableItemInterface> getExecutableItem(@Nullable ItemStack item) {
        return Optional.ofNullable(StandInItemPlugin.idOf(PLUGIN, item)).map(Item::new);
    }

    /** One item of the registry. */
    private record Item(String id) implements ExecutableItemInterface {

        @Override
        public @NotNull String getId() {
            return id;
        }

        @Override
        public @Nullable ItemStack buildItem(int amount, @NotNull Optional<Player> creator) {
            ItemStack item = StandInItemPlugin.create(PLUGIN, id);
            if (item != null) {
                item.setAmount(amount);
            }
            return item;
        }
    }
}
