package dev.polaroid.mail.gui;

import dev.polaroid.mail.api.PolaroidMailApi;
import dev.polaroid.mail.config.Cue;
import dev.polaroid.mail.config.Items;
import dev.polaroid.mail.config.Lang;
import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.config.Menus;
import dev.polaroid.mail.config.ServerMails;
import dev.polaroid.mail.item.ItemManager;
import dev.polaroid.mail.mail.MailService;
import dev.polaroid.mail.mail.PendingAttachments;
import dev.polaroid.mail.mail.ServerMailFactory;
import dev.polaroid.mail.render.LetterRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * The shared services the plugin-owned GUIs draw on: configuration, localised text, menu and item
 * settings, the item registry, the mail service, rendering, the {@link MenuMarker}, server mails,
 * pending attachments and the public API.
 */
public record MailUi(
		@NotNull Plugin plugin,
		@NotNull MailConfig config,
		@NotNull Lang lang,
		@NotNull Menus menus,
		@NotNull Items itemsConfig,
		@NotNull ItemManager items,
		@NotNull MailService service,
		@NotNull LetterRenderer renderer,
		@NotNull MenuMarker marker,
		@NotNull ServerMails serverMails,
		@NotNull ServerMailFactory serverMailFactory,
		@NotNull PendingAttachments pending,
		@NotNull PolaroidMailApi api
) {

	/** Play an event sound to {@code player}. */
	public void play(@NotNull final Player player, @NotNull final Cue cue) {
		// The sound for each cue comes from the loaded configuration, so this plays whatever the
		// settings map that cue to.
		this.config.sound(cue).playTo(player);
	}

	/**
	 * Give a stack without a display name an empty one, so the client shows nothing for filler, and
	 * stamp the menu marker on it.
	 *
	 * @param stack the stack to stamp
	 * @return the marked stack
	 */
	@NotNull
	public ItemStack decorate(@NotNull final ItemStack stack) {
		// A stack with null meta is left unnamed but is still marked below.
		final ItemMeta meta = stack.getItemMeta();
		// Only an unnamed stack gets the empty name, so a name set elsewhere is never replaced.
		if (meta != null && !meta.hasDisplayName()) {
			meta.displayName(Component.empty());
			stack.setItemMeta(meta);
		}
		// Every path through this method marks the stack, with or without meta, so listeners can
		// tell menu items from a player's own.
		return this.marker.mark(stack);
	}
}
