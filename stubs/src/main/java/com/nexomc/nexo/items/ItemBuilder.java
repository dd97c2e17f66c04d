// Stand-in for the Nexo API (com.nexomc.nexo.items.ItemBuilder): builds a Nexo item.
package com.nexomc.nexo.items;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Builds stacks of one Nexo item. */
public record ItemBuilder(@NotNull ItemStack template) {

    public @NotNull ItemStack build() {
        return template.clone();
    }
}
