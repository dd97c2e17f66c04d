// Stand-in for the Bukkit server's player inventory: 41 slots in memory, laid out as Bukkit's.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player's inventory in memory: 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand; storage is 0-35. */
public class MemoryPlayerInventory extends MemoryInventory implements PlayerInventory {

    public static final int STORAGE_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;

    private int heldSlot;

    public MemoryPlayerInventory(@NotNull InventoryHolder holder) {
        super(holder, 41, null);
    }

    @Override
    protected int storageSize() {
        return STORAGE_SIZE;
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }

    @Override
    public @NotNull ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    @Override
    public void setItemInMainHand(@Nullable ItemStack item) {
        setItem(heldSlot, item);
    }
}
