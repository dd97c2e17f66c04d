// Stand-in for Bukkit's dropped item entity.
package org.bukkit.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** An item stack lying in the world. */
public final class StandInItem extends StandInEntity implements Item {

    /**
     * Holds its own copy of the dropped stack and hands out copies.
     */
    private final ItemStack stack;

    StandInItem(@NotNull StandInWorld world, @NotNull Location location, @NotNull UUID id, @NotNull ItemStack stack) {
        super(world, location, id);
        this.stack = stack.clone();
    }

    @Override
    protected @NotNull String typeName() {
        return "item";
    }

    @Override
    protected @NotNull String content() {
        return ItemText.describe(stack);
    }

    @Override
    public @NotNull ItemStack getItemStack() {
        return stack.clone();
    }
}
