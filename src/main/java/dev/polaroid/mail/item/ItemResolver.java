package dev.polaroid.mail.item;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects one item plugin to the {@link ItemManager}: recognises that plugin's items and builds
 * them from their ids. Ids are stored as {@code <namespace>:<id>}.
 */
public interface ItemResolver {

    /** The namespace of this plugin's ids, e.g. {@code nexo}. */
    @NotNull String namespace();

    /** Whether the item plugin is installed and enabled. */
    boolean isPluginEnabled();

    /** Whether the stack is one of this plugin's items. */
    boolean matches(@NotNull ItemStack item);

    /** The id of the stack, or {@code null} when it is not one of this plugin's items. */
    @Nullable TypeId resolveId(@NotNull ItemStack item);

    /**
     * Builds the item with the given id (without the namespace), or returns {@code null} when
     * there is no such item.
     *
     * @param player the player the item is for, when known
     */
    @Nullable ItemStack resolveItem(@NotNull String id, @Nullable Player player);

    /** The id of the stack when it is one of this plugin's items, otherwise {@code null}. */
    default @Nullable TypeId oneStepMatch(@NotNull ItemStack item) {
        return matches(item) ? resolveId(item) : null;
    }
}
