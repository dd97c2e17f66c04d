/*
 * Adapts HeadDatabase's head lookup to ItemResolver by reflection, holding one API instance
 * created in createOrNull. resolveItem always goes through getItemHead. Identifying an existing
 * stack depends on the optional getItemID method having been found.
 */
package dev.polaroid.mail.item.provider;

import dev.polaroid.mail.item.ItemResolver;
import dev.polaroid.mail.item.TypeId;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@code hdb:} head IDs via {@code HeadDatabaseAPI}, bound by reflection. */
public final class HeadDatabaseResolver implements ItemResolver {

    public static final String NAMESPACE = "hdb";

    private static final String PLUGIN = "HeadDatabase";

    /**
     * Built by the API class's public no-arg constructor in createOrNull and shared by every call
     * on this resolver.
     */
    private final Object api;

    private final Method getItemHead;

    /**
     * Optional binding. When it is absent, matches is always false and resolveId always null, yet
     * heads can still be built by id.
     */
    private final @Nullable Method getItemId;

    private HeadDatabaseResolver(Object api, Method getItemHead, @Nullable Method getItemId) {
        this.api = api;

        this.getItemHead = getItemHead;

        this.getItemId = getItemId;

    }

    /**
     * @return a new resolver, or {@code null} when HeadDatabase's API is absent or can't be constructed
     */
    public static @Nullable HeadDatabaseResolver createOrNull() {
        Class<?> apiClass = Reflection.findClass("me.arcaniax.hdb.api.HeadDatabaseAPI");

        Method getItemHead = Reflection.findMethod(apiClass, "getItemHead", String.class);

        if (apiClass == null || getItemHead == null) return null;

        try {
            // Any reflective, linkage or runtime failure while constructing the API makes
            // createOrNull return null instead of throwing.
            Object api = apiClass.getConstructor().newInstance();

            return new HeadDatabaseResolver(api, getItemHead, Reflection.findMethod(apiClass, "getItemID", ItemStack.class));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    @Override public @NotNull String namespace() { return NAMESPACE; }

    @Override public boolean isPluginEnabled() { return Bukkit.getPluginManager().isPluginEnabled(PLUGIN); }

    @Override
    public boolean matches(@NotNull ItemStack item) {
        return getItemId != null && Reflection.invoke(getItemId, api, item) != null;
    }

    @Override
    public @Nullable TypeId resolveId(@NotNull ItemStack item) {
        if (getItemId == null) return null;

        String id = Reflection.invokeAs(String.class, getItemId, api, item);

        return id == null ? null : new TypeId(NAMESPACE, id);
    }

    @Override
    public @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player) {
        // The player is unused; the head depends only on the id.
        return Reflection.invokeAs(ItemStack.class, getItemHead, api, id);
    }
}
