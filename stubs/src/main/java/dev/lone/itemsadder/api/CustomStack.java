// Stand-in for the ItemsAdder API (dev.lone.itemsadder.api.CustomStack): an ItemsAdder item.
package dev.lone.itemsadder.api;

import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInItemPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An ItemsAdder item: its namespaced id and a stack of it. */
public final class CustomStack {

    private final String namespacedId;
    private final ItemStack itemStack;

    private CustomStack(@NotNull String namespacedId, @NotNull ItemStack itemStack) {
        this.namespacedId = namespacedId;
        this.itemStack = itemStack;
    }

    public static @Nullable CustomStack getInstance(@Nullable String namespacedId) {
        ItemStack item = StandInItemPlugin.create("ItemsAdder", namespacedId);
        return item == null ? null : new CustomStack(namespacedId, item);
    }

    public static @Nullable CustomStack byItemStack(@Nullable ItemStack itemStack) {
        String id = StandInItemPlugin.idOf("ItemsAdder", itemStack);
        return id == null ? null : new CustomStack(id, itemStack.clone());
    }

    public @NotNull String getNamespacedID() {
        return namespacedId;
    }

    public @NotNull ItemStack getItemStack() {
        return itemStack.clone();
    }
}
