/*
 * Maps items to and from MythicMobs item types through MythicBukkit's item manager, called
 * directly rather than by reflection. Each call fetches the manager from MythicBukkit.inst()
 * again.
 */
package dev.polaroid.mail.item.provider;

import dev.polaroid.mail.item.ItemResolver;
import dev.polaroid.mail.item.TypeId;

import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code mythic:} via MythicBukkit's item manager. */
public final class MythicResolver implements ItemResolver {

    public static final String NAMESPACE = "mythic";

    private static final String PLUGIN = "MythicMobs";

    @Override public @NotNull String namespace() { return NAMESPACE; }

    @Override public boolean isPluginEnabled() { return Bukkit.getPluginManager().isPluginEnabled(PLUGIN); }

    @Override
    public boolean matches(@NotNull ItemStack item) {
        // A stack counts as a Mythic item when the manager reports a type name for it.
        return MythicBukkit.inst().getItemManager().getMythicTypeFromItem(item) != null;
    }

    @Override
    public @Nullable TypeId resolveId(@NotNull ItemStack item) {
        String id = MythicBukkit.inst().getItemManager().getMythicTypeFromItem(item);

        // The type name becomes the id part, paired with the mythic namespace.
        return id == null ? null : new TypeId(NAMESPACE, id);
    }

    @Override
    public @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player) {
        // The player is ignored; the item depends only on the type name.
        return MythicBukkit.inst().getItemManager().getItemStack(id);
    }
}
