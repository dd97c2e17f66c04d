// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): the details of an item beyond type and amount.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An item's details; an {@code ItemStack} hands out copies, taken back with {@code setItemMeta}. */
public interface ItemMeta {

    boolean hasDisplayName();

    @Nullable Component displayName();

    void displayName(@Nullable Component displayName);

    /** A copy of the lore lines, or {@code null} when there is none. */
    @Nullable List<Component> lore();

    void lore(@Nullable List<? extends Component> lore);

    void setCustomModelData(@Nullable Integer data);

    void setItemModel(@Nullable NamespacedKey itemModel);

    void setHideTooltip(boolean hideTooltip);

    void addItemFlags(@NotNull ItemFlag... flags);

    void setEnchantmentGlintOverride(@Nullable Boolean override);

    /** The meta's own container; changes to it change the meta. */
    @NotNull PersistentDataContainer getPersistentDataContainer();
}
