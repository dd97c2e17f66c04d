/*
 * Maps items to and from Nexo ids through the static NexoItems API, called directly rather than by
 * reflection. The player argument plays no part.
 */
package dev.polaroid.mail.item.provider;

import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.items.ItemBuilder;

import dev.polaroid.mail.item.ItemResolver;
import dev.polaroid.mail.item.TypeId;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code nexo:} via {@link NexoItems}. */
public final class NexoResolver implements ItemResolver {

    public static final String NAMESPACE = "nexo";

    private static final String PLUGIN = "Nexo";

    @Override public @NotNull String namespace() { return NAMESPACE; }

    @Override public boolean isPluginEnabled() { return Bukkit.getPluginManager().isPluginEnabled(PLUGIN); }

    @Override
    public boolean matches(@NotNull ItemStack item) {
        // A non-null id from idFromItem marks the stack as a Nexo item.
        return NexoItems.idFromItem(item) != null;
    }

    @Override
    public @Nullable TypeId resolveId(@NotNull ItemStack item) {
        String id = NexoItems.idFromItem(item);

        return id == null ? null : new TypeId(NAMESPACE, id);
    }

    @Override
    public @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player) {
        // itemFromId yields a builder rather than a stack. An unknown id gives null; otherwise the
        // stack comes from build.
        ItemBuilder builder = NexoItems.itemFromId(id);

        return builder == null ? null : builder.build();
    }
}
