package dev.polaroid.mail.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Hands inventory events to the {@link Menu} that holds the top inventory of the view. Clicks in the
 * player's own inventory below a menu are handed on too; each menu decides what to do with them.
 */
public final class MenuListener implements Listener {

	@EventHandler
	public void onClick(@NotNull final InventoryClickEvent event) {
		if (event.getInventory().getHolder() instanceof Menu menu) {
			menu.onClick(event);
		}
	}

	@EventHandler
	public void onDrag(@NotNull final InventoryDragEvent event) {
		if (event.getInventory().getHolder() instanceof Menu menu) {
			menu.onDrag(event);
		}
	}

	@EventHandler
	public void onClose(@NotNull final InventoryCloseEvent event) {
		if (event.getInventory().getHolder() instanceof Menu menu) {
			menu.onClose(event);
		}
	}
}
