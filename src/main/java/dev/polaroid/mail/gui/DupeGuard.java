package dev.polaroid.mail.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps menu items out of real inventories: any stack carrying the {@link MenuMarker} flag is
 * removed when the player joins and after a menu closes (cursor included).
 */
public final class DupeGuard implements Listener {

	private final Plugin plugin;

	private final MenuMarker marker;

	public DupeGuard(@NotNull final Plugin plugin, @NotNull final MenuMarker marker) {
		this.plugin = plugin;
		this.marker = marker;
	}

	/**
	 * Remove every marked stack from an inventory.
	 *
	 * @param player the player the inventory belongs to
	 * @param inventory the inventory to clean
	 */
	public void purge(@NotNull final Player player, @NotNull final Inventory inventory) {
		final ItemStack[] contents = inventory.getContents();
		for (int slot = 0; slot < contents.length; slot++) {
			if (this.marker.isMarked(contents[slot])) {
				inventory.setItem(slot, null);
			}
		}
	}

	@EventHandler
	public void onJoin(@NotNull final PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		purge(player, player.getInventory());
	}

	/** After a menu closes, clean the inventory and the cursor once the close has gone through. */
	@EventHandler
	public void onClose(@NotNull final InventoryCloseEvent event) {
		if (!(event.getInventory().getHolder() instanceof Menu) || !(event.getPlayer() instanceof Player player)) {
			return;
		}
		this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
			purge(player, player.getInventory());
			if (this.marker.isMarked(player.getItemOnCursor())) {
				player.setItemOnCursor(null);
			}
		});
	}
}
