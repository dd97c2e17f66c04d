// Stand-in for the Bukkit server's inventories: numbered slots of item stacks kept in memory.
package org.bukkit.standin;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An {@link Inventory} in memory, as {@code Bukkit.createInventory} makes them. */
public class MemoryInventory implements Inventory {

    private final @Nullable InventoryHolder holder;
    private final @Nullable Component title;
    private final ItemStack[] slots;

    public MemoryInventory(@Nullable InventoryHolder holder, int size, @Nullable Component title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public @Nullable Component title() {
        return title;
    }

    /** How many slots (from 0) count as storage; all of them here. */
    protected int storageSize() {
        return slots.length;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public int getMaxStackSize() {
        return 99;
    }

    @Override
    public @Nullable ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, @Nullable ItemStack item) {
        slots[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    private int limitOf(ItemStack item) {
        return Math.min(getMaxStackSize(), item.getMaxStackSize());
    }

    @Override
    public @NotNull HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null element fails here with a NullPointerException, whereas Bukkit's addItem
            // throws IllegalArgumentException when any element is null.
            int remaining = item.isEmpty() ? 0 : item.getAmount();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack held = slots[slot];
                if (held != null && held.isSimilar(item)) {
                    int moved = Math.max(0, Math.min(remaining, limitOf(held) - held.getAmount()));
                    held.setAmount(held.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = item.clone();
                    slots[slot].setAmount(Math.min(remaining, limitOf(item)));
                    remaining -= slots[slot].getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public @Nullable ItemStack @NotNull [] getContents() {
        return slots.clone();
    }

    @Override
    public @Nullable ItemStack @NotNull [] getStorageContents() {
        return Arrays.copyOf(slots, storageSize());
    }

    @Override
    public void setStorageContents(@Nullable ItemStack @NotNull [] items) {
        for (int i = 0; i < storageSize(); i++) {
            setItem(i, i < items.length ? items[i] : null);
        }
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public @Nullable InventoryHolder getHolder() {
        return holder;
    }
}
