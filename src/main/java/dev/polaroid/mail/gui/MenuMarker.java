package dev.polaroid.mail.gui;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stamps the items a menu shows with a persistent flag, so a copy that escapes the menu can be
 * recognised anywhere else and removed.
 */
public final class MenuMarker {

	private final NamespacedKey key;

	public MenuMarker(@NotNull final Plugin plugin) {
		this.key = new NamespacedKey(plugin, "menu-item");
	}

	/**
	 * Flag a stack as a menu item.
	 *
	 * @param stack the stack to flag; changed in place
	 * @return the same stack
	 */
	@NotNull
	public ItemStack mark(@NotNull final ItemStack stack) {
		final ItemMeta meta = stack.getItemMeta();
		if (meta != null) {
			meta.getPersistentDataContainer().set(this.key, PersistentDataType.BYTE, (byte) 1);
			stack.setItemMeta(meta);
		}
		return stack;
	}

	/**
	 * Whether a stack carries the menu flag.
	 *
	 * @param stack the stack to test, possibly empty
	 * @return true for a menu item
	 */
	public boolean isMarked(@Nullable final ItemStack stack) {
		if (stack == null || !stack.hasItemMeta()) {
			return false;
		}
		return stack.getItemMeta().getPersistentDataContainer().has(this.key, PersistentDataType.BYTE);
	}
}
