/*
 * Adapts ExecutableItems to ItemResolver through reflection in two stages. createOrNull binds only
 * the static manager getter. The manager's own lookup methods, plus buildItem and getId on the
 * item interface, are bound by the first call that obtains a manager. Every public call goes
 * through manager(), which fetches the manager again each time and triggers that one-time binding,
 * so the lazily bound fields are read only after binding has run. Lookups that return Optional are
 * unwrapped to plain nullable values.
 */
package dev.polaroid.mail.item.provider;

import dev.polaroid.mail.item.ItemResolver;
import dev.polaroid.mail.item.TypeId;

import java.lang.reflect.Method;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ExecutableItems ({@code com.ssomar.executableitems}). The manager is obtained through
 * {@code ExecutableItemsAPI.getExecutableItemsManager()}.
 */
public final class ExecutableItemsResolver implements ItemResolver {

    public static final String NAMESPACE = "executableitems";

    private static final String PLUGIN = "ExecutableItems";

    private final Method getManager;

    // Resolved lazily from the manager instance (concrete implementation, not the interface).
    private Method getById;

    private Method getByStack;

    private Method buildItem;

    private Method getId;

    /**
     * Set once binding has been attempted, whether or not each method was found, so binding runs
     * at most once per resolver instance.
     */
    private boolean managerMethodsResolved;

    private ExecutableItemsResolver(Method getManager) {
        this.getManager = getManager;

    }

    /**
     * @return a new resolver, or {@code null} when ExecutableItems' API isn't present.
     * Member methods are bound lazily on first use once the manager instance exists.
     */
    public static @Nullable ExecutableItemsResolver createOrNull() {
        Class<?> api = Reflection.findClass("com.ssomar.score.api.executableitems.ExecutableItemsAPI");

        Method getManager = Reflection.findMethod(api, "getExecutableItemsManager");

        return getManager == null ? null : new ExecutableItemsResolver(getManager);
    }

    @Override public @NotNull String namespace() { return NAMESPACE; }

    @Override public boolean isPluginEnabled() { return Bukkit.getPluginManager().isPluginEnabled(PLUGIN); }

    @Override
    public boolean matches(@NotNull ItemStack item) {
        return executableItemFrom(item) != null;
    }

    @Override
    public @Nullable TypeId resolveId(@NotNull ItemStack item) {
        Object executableItem = executableItemFrom(item);

        if (executableItem == null) return null;

        String id = Reflection.invokeAs(String.class, getId, executableItem);

        return id == null ? null : new TypeId(NAMESPACE, id);
    }

    @Override
    public @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player) {
        Object manager = manager();

        if (manager == null) return null;

        // getById is read only after manager() has bound it. The result may be an Optional or a
        // bare object, and unwrap handles both.
        Object executableItem = unwrap(Reflection.invoke(getById, manager, id));

        if (executableItem == null || buildItem == null) return null;

        // Builds a stack with amount 1. The player is wrapped in an Optional, which is empty when
        // no recipient is known.
        return Reflection.invokeAs(ItemStack.class, buildItem, executableItem, 1, Optional.ofNullable(player));
    }

    private @Nullable Object executableItemFrom(ItemStack item) {
        Object manager = manager();

        // Returns null when no manager is available, and also when the ItemStack overload of
        // getExecutableItem was not found.
        return manager == null || getByStack == null
                ? null
                : unwrap(Reflection.invoke(getByStack, manager, item));
    }

    private @Nullable Object manager() {
        // Called with no receiver, as the static getter on ExecutableItemsAPI.
        Object manager = Reflection.invoke(getManager, null);

        if (manager == null) return null;

        if (!managerMethodsResolved) {
            // Methods are looked up on the manager's runtime class, so they come from the concrete
            // implementation rather than from a declared interface.
            resolveManagerMethods(manager.getClass());

            managerMethodsResolved = true;
        }

        return manager;
    }

    private void resolveManagerMethods(Class<?> managerClass) {
        getById = Reflection.findMethod(managerClass, "getExecutableItem", String.class);

        getByStack = Reflection.findMethod(managerClass, "getExecutableItem", ItemStack.class);

        Class<?> executableItem = Reflection.findClass("com.ssomar.executableitems.executableitem.ExecutableItemInterface");

        // The bound signature is an int amount and an Optional, matching the call in resolveItem.
        buildItem = Reflection.findMethod(executableItem, "buildItem", int.class, Optional.class);

        getId = Reflection.findMethod(executableItem, "getId");
    }

    private static @Nullable Object unwrap(@Nullable Object value) {
        // Example: Optional.empty() becomes null, Optional.of(x) becomes x, and a value that is
        // not an Optional is returned unchanged.
        return value instanceof Optional<?> optional ? optional.orElse(null) : value;
    }
}
