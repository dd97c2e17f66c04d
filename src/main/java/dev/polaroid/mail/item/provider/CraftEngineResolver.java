/*
 * Adapts CraftEngine's item API to ItemResolver without a compile-time dependency. createOrNull
 * looks up CraftEngineItems and BukkitItemDefinition by name and binds their methods once; each
 * later call goes through those Method handles. Reading an item's id goes through getCustomItemId.
 * Building an item first fetches a definition with byId, then calls one of two buildBukkitItem
 * overloads on that definition.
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

/** {@code craftengine:} via {@code CraftEngineItems}, bound by reflection. */
public final class CraftEngineResolver implements ItemResolver {

    /**
     * Prefix written into each TypeId this resolver produces, so every id pairs craftengine with
     * CraftEngine's own key.
     */
    public static final String NAMESPACE = "craftengine";

    /**
     * Plugin name checked against the Bukkit plugin manager, separately from whether the API
     * classes could be bound.
     */
    private static final String PLUGIN = "CraftEngine";

    private final Method byId;

    private final Method getCustomItemId;

    /**
     * Either build overload may be null, but createOrNull only builds a resolver when at least one
     * of the two is bound.
     */
    private final Method buildWithPlayer;

    private final Method buildWithoutPlayer;

    private CraftEngineResolver(Method byId, Method getCustomItemId, Method buildWithPlayer, Method buildWithoutPlayer) {
        this.byId = byId;

        this.getCustomItemId = getCustomItemId;

        this.buildWithPlayer = buildWithPlayer;

        this.buildWithoutPlayer = buildWithoutPlayer;

    }

    /**
     * @return a new resolver, or {@code null} when CraftEngine's API is absent
     */
    public static @Nullable CraftEngineResolver createOrNull() {
        Class<?> api = Reflection.findClass("net.momirealms.craftengine.bukkit.api.CraftEngineItems");

        Class<?> definition = Reflection.findClass("net.momirealms.craftengine.bukkit.item.BukkitItemDefinition");

        Method byId = Reflection.findMethod(api, "byId", String.class);

        Method getCustomItemId = Reflection.findMethod(api, "getCustomItemId", ItemStack.class);

        Method buildWithPlayer = Reflection.findMethod(definition, "buildBukkitItem", Player.class);

        Method buildWithoutPlayer = Reflection.findMethod(definition, "buildBukkitItem");

        // A resolver needs both lookups plus at least one way to build. With only the no-arg build
        // bound it is still created; with neither build bound it is refused.
        if (byId == null || getCustomItemId == null || (buildWithPlayer == null && buildWithoutPlayer == null)) return null;

        return new CraftEngineResolver(byId, getCustomItemId, buildWithPlayer, buildWithoutPlayer);
    }

    @Override public @NotNull String namespace() { return NAMESPACE; }

    @Override public boolean isPluginEnabled() { return Bukkit.getPluginManager().isPluginEnabled(PLUGIN); }

    @Override
    public boolean matches(@NotNull ItemStack item) {
        // getCustomItemId is invoked with no receiver, as a static method, and a non-null key is
        // taken to mean the stack is a CraftEngine item.
        return Reflection.invoke(getCustomItemId, null, item) != null;
    }

    @Override
    public @Nullable TypeId resolveId(@NotNull ItemStack item) {
        Object key = Reflection.invoke(getCustomItemId, null, item);

        // The key object is turned into text with toString, so its textual form becomes the id
        // part of the TypeId.
        return key == null ? null : new TypeId(NAMESPACE, key.toString());
    }

    @Override
    public @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player) {
        Object definition = Reflection.invoke(byId, null, id);

        if (definition == null) return null;

        // Build for the recipient when known; if that yields nothing, fall back to the no-arg build,
        // or the player build without a player.
        if (player != null && buildWithPlayer != null) {
            ItemStack built = Reflection.invokeAs(ItemStack.class, buildWithPlayer, definition, player);

            // A null from the player build does not end the lookup; control drops through to the
            // fallback below.
            if (built != null) return built;

        }

        // Example: with a player and both overloads bound, a null from the player build leads to
        // the no-arg build. With no player and only the player overload bound, that overload is
        // called with a null player.
        return buildWithoutPlayer != null
                ? Reflection.invokeAs(ItemStack.class, buildWithoutPlayer, definition)
                : Reflection.invokeAs(ItemStack.class, buildWithPlayer, definition, (Player) null);
    }
}
