// Stand-in for the Oraxen API (io.th0rgal.oraxen.items.ItemBuilder): builds an Oraxen item.
package io.th0rgal.oraxen.items;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Builds stacks of one Oraxen item. */
public record ItemBuilder(@NotNull ItemStack template) {

    public @NotNull ItemStack build() {
        return template.clone();
    }
}
