package dev.polaroid.mail.gui;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Base for plugin-owned inventory menus. The menu is the holder of its own inventory, so a listener
 * can find it from the holder's type.
 */
public abstract class Menu implements InventoryHolder {

	/**
	 * Subclasses assign this when they build their inventory, with the menu itself as holder,
	 * before it is opened.
	 */
	protected Inventory inventory;

	@Override
	@NotNull
	public Inventory getInventory() {
		return this.inventory;
	}

	/** Handle a click on this menu. */
	public abstract void onClick(@NotNull InventoryClickEvent event);

	/** Refuse every drag; menus accept no items. */
	public void onDrag(@NotNull final InventoryDragEvent event) {
		// Cancelling refuses the whole drag, including any slots it covers in the player's own
		// inventory.
		event.setCancelled(true);
	}

	/** Called when the menu closes, for menus that need to react. */
	public void onClose(@NotNull final InventoryCloseEvent event) {
		// Menus without close reactions ignore this.
	}
}
