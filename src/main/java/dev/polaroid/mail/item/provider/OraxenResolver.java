/*
 * Maps items to and from Oraxen ids through the static OraxenItems API, called directly rather
 * than by reflection. The player argument plays no part.
 */
package dev.polaroid.mail.item.provider;

import dev.polaroid.mail.item.ItemResolver;
import dev.polaroid.mail.item.TypeId;

import io.th0rgal.oraxen.api.OraxenItems;
import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code oraxen:} via {@link OraxenItems}. */
public final class OraxenResolver implements ItemResolver {

    public static final String NAMESPACE = "oraxen";

    private static final String PLUGIN = "Oraxen";

    @Override public @NotNull String namespace() { return NAMESPACE; }

    @Override public boolean isPluginEnabled() { return Bukkit.getPluginManager().isPluginEnabled(PLUGIN); }

    @Override public boolean matches(@NotNull ItemStack item) {
        // A non-null id from getIdByItem marks the stack as an Oraxen item.
        return OraxenItems.getIdByItem(item) != null;
    }

    @Override public @Nullable TypeId resolveId(@NotNull ItemStack item) {
        String id = OraxenItems.getIdByItem(item);

        return id == null ? null : new TypeId(NAMESPACE, id);
    }

    @Override public @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player) {
        // getItemById yields a builder rather than a stack. An unknown id gives null; otherwise
        // the stack comes from build.
        ItemBuilder builder = OraxenItems.getItemById(id);

        return builder == null ? null : builder.build();
    }
}
