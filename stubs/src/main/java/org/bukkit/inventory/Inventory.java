// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): numbered slots holding item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Numbered slots, each holding a stack or {@code null}; stacks put in are copied, stacks read out are live. */
public interface Inventory {

    int getSize();

    /** The largest stack a slot takes, before the item's own limit. */
    int getMaxStackSize();

    @Nullable ItemStack getItem(int index);

    /** Puts a copy of the stack in a slot; {@code null} or air empties it. */
    void setItem(int index, @Nullable ItemStack item);

    /** Tops up similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    @NotNull HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... items);

    @Nullable ItemStack @NotNull [] getContents();

    /** The slots items are stored in (for a player: not armour or off hand). */
    @Nullable ItemStack @NotNull [] getStorageContents();

    void setStorageContents(@Nullable ItemStack @NotNull [] items);

    void clear();

    @Nullable InventoryHolder getHolder();
}
