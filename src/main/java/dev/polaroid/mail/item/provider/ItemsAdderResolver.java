/*
 * Adapts ItemsAdder's CustomStack API to ItemResolver by reflection, binding one class and four of
 * its methods in createOrNull. Reading an id goes from the ItemStack to a CustomStack through
 * byItemStack, then to its namespaced id. Building goes from an id to a CustomStack through
 * getInstance, then to its ItemStack.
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

/**
 * {@code itemsadder:} via the {@code CustomStack} API, bound by reflection. Ids are ItemsAdder's
 * namespaced ids.
 */
public final class ItemsAdderResolver implements ItemResolver {

    public static final String NAMESPACE = "itemsadder";

    private static final String PLUGIN = "ItemsAdder";

    /**
     * Used only by toString to name the bound class.
     */
    private final Class<?> customStack;

    private final Method getInstance;

    private final Method byItemStack;

    private final Method getNamespacedId;

    private final Method getItemStack;

    private ItemsAdderResolver(Class<?> customStack, Method getInstance, Method byItemStack, Method getNamespacedId, Method getItemStack) {
        this.customStack = customStack;

        this.getInstance = getInstance;

        this.byItemStack = byItemStack;

        this.getNamespacedId = getNamespacedId;

        this.getItemStack = getItemStack;

    }

    /**
     * @return a new resolver, or {@code null} when ItemsAdder's API is absent
     */
    public static @Nullable ItemsAdderResolver createOrNull() {
        Class<?> customStack = Reflection.findClass("dev.lone.itemsadder.api.CustomStack");

        Method getInstance = Reflection.findMethod(customStack, "getInstance", String.class);

        Method byItemStack = Reflection.findMethod(customStack, "byItemStack", ItemStack.class);

        Method getNamespacedId = Reflection.findMethod(customStack, "getNamespacedID");

        Method getItemStack = Reflection.findMethod(customStack, "getItemStack");

        // The class and all four methods are required. If any one is missing, no resolver is
        // created.
        if (customStack == null || getInstance == null || byItemStack == null || getNamespacedId == null || getItemStack == null) return null;

        return new ItemsAdderResolver(customStack, getInstance, byItemStack, getNamespacedId, getItemStack);
    }

    @Override public @NotNull String namespace() { return NAMESPACE; }

    @Override public boolean isPluginEnabled() { return Bukkit.getPluginManager().isPluginEnabled(PLUGIN); }

    @Override public boolean matches(@NotNull ItemStack item) {
        // byItemStack is called without a receiver, as a static method. A non-null CustomStack
        // means the stack belongs to ItemsAdder.
        return Reflection.invoke(byItemStack, null, item) != null;
    }

    @Override public @Nullable TypeId resolveId(@NotNull ItemStack item) {
        Object stack = Reflection.invoke(byItemStack, null, item);

        if (stack == null) return null;

        String id = Reflection.invokeAs(String.class, getNamespacedId, stack);

        // The namespaced id is stored whole as the id part, so the TypeId pairs itemsadder with
        // ItemsAdder's own namespaced id.
        return id == null ? null : new TypeId(NAMESPACE, id);
    }

    @Override public @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player) {
        // getInstance is a static lookup by id. An unknown id gives no CustomStack and so no item,
        // and the player is not used.
        Object stack = Reflection.invoke(getInstance, null, id);

        return stack == null ? null : Reflection.invokeAs(ItemStack.class, getItemStack, stack);
    }

    @Override public String toString() { return "ItemsAdderResolver[" + customStack.getName() + "]"; }
}
