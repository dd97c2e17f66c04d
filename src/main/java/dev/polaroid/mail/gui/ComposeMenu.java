package dev.polaroid.mail.gui;

import dev.polaroid.mail.config.Cue;
import dev.polaroid.mail.dialog.ComposeDialog;
import dev.polaroid.mail.hook.BedrockPlayers;
import dev.polaroid.mail.mail.ServerMailTarget;
import dev.polaroid.mail.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compose screen: a player places attachments in the item slots, then the
 * write button hands them on to {@link ComposeDialog}.
 *
 * <p>The chosen items are held in {@code MailUi.pending()} while the dialog is
 * shown. Closing the chest without writing puts the items back.
 */
public final class ComposeMenu extends Menu {

	/** Minimum rows the compose chest uses for a Bedrock viewer. */
	private static final int BEDROCK_ROWS = 6;

	private final MailUi ui;

	private final Player sender;

	/** Non-null when an administrator composes server mail. */
	@Nullable
	private final ServerMailTarget target;

	/**
	 * Attachment cells; within the chest, only these slots may be changed by a click or drag.
	 */
	private final List<Integer> itemSlots;

	/** Set once we've moved into the dialog, so closing the inventory doesn't return the items. */
	private boolean handingOff;

	private ComposeMenu(MailUi ui, Player sender, @Nullable ServerMailTarget target) {
		this.ui = ui;
		this.sender = sender;
		this.target = target;
		// Derived from the per-letter item limit, so the number of cells follows that setting.
		this.itemSlots = ui.menus().composeItemSlots(ui.config().maxItemsPerLetter());

		this.inventory = Bukkit.createInventory(this,
				rowsFor(ui, sender) * 9,
				Text.parse(target != null ? ui.menus().composeAdminTitle() : ui.menus().composeTitle()));

		render();
	}

	/**
	 * Opens the compose screen for a player sending to another player.
	 *
	 * @param ui the plugin context.
	 * @param sender the composing player.
	 */
	public static void openForPlayer(@NotNull MailUi ui, @NotNull Player sender) {
		open(ui, sender, null);
	}

	/**
	 * Opens the compose screen for an administrator sending server mail.
	 *
	 * @param ui the plugin context.
	 * @param sender the administrator composing.
	 * @param target the chosen server-mail destination.
	 */
	public static void openForAdmin(@NotNull MailUi ui, @NotNull Player sender, @NotNull ServerMailTarget target) {
		open(ui, sender, target);
	}

	private static int rowsFor(MailUi ui, Player viewer) {
		int rows = ui.menus().composeRows();
		// Bedrock viewers get at least six rows; e.g. a configured 3 gives 27 slots for Java
		// players but 54 for Bedrock.
		return BedrockPlayers.isBedrock(viewer) ? Math.max(rows, BEDROCK_ROWS) : rows;
	}

	private static void open(MailUi ui, Player sender, @Nullable ServerMailTarget target) {
		ComposeMenu menu = new ComposeMenu(ui, sender, target);
		sender.openInventory(menu.getInventory());
		ui.play(sender, Cue.INBOX_OPEN);
	}

	private void render() {
		// Every slot gets filler first, then the attachment cells are emptied and the write button
		// is placed over it.
		ItemStack filler = ui.decorate(ui.menus().composeFiller().build(ui.items(), sender));
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			inventory.setItem(slot, filler);
		}

		// Attachment cells start empty.
		for (int slot : itemSlots) {
			if (slot >= 0 && slot < inventory.getSize()) {
				inventory.setItem(slot, null);
			}
		}

		int writeSlot = ui.menus().writeLetterSlot();
		if (writeSlot >= 0 && writeSlot < inventory.getSize()) {
			inventory.setItem(writeSlot, ui.decorate(ui.menus().writeLetterButton().build(ui.items(), sender)));
		}
	}

	@Override
	public void onClick(@NotNull InventoryClickEvent event) {
		// A double-click would gather items from this inventory too.
		if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
			event.setCancelled(true);
			return;
		}

		int raw = event.getRawSlot();
		// Raw slots below the chest size belong to the chest; higher ones belong to the player's
		// own inventory.
		boolean inMenu = raw < inventory.getSize();

		if (!inMenu) {
			// Clicking the player's own inventory: a shift-click is redirected into
			// the first free attachment slot.
			if (event.isShiftClick()) {
				// Cancelled so the default shift-move can't drop the item into a filler or button
				// slot.
				event.setCancelled(true);
				moveIntoFreeSlot(event);
			}
			return;
		}

		if (raw == ui.menus().writeLetterSlot()) {
			event.setCancelled(true);
			openDialog();
			return;
		}

		// Attachment cells are left uncancelled so normal placing and taking works there.
		if (!itemSlots.contains(raw)) {
			event.setCancelled(true);
		}
	}

	private void moveIntoFreeSlot(InventoryClickEvent event) {
		ItemStack moving = event.getCurrentItem();
		if (moving == null || moving.getType().isAir()) {
			return;
		}
		for (int slot : itemSlots) {
			ItemStack existing = inventory.getItem(slot);
			if (existing == null || existing.getType().isAir()) {
				// The whole stack goes into the first empty cell and the source is cleared, so the
				// item ends up in one place only. It never merges into a partly filled cell.
				inventory.setItem(slot, moving.clone());
				event.setCurrentItem(null);
				return;
			}
		}
		// Every cell is taken; the item stays where it was.
		ui.play(sender, Cue.ERROR);
	}

	@Override
	public void onDrag(@NotNull InventoryDragEvent event) {
		for (int raw : event.getRawSlots()) {
			// One chest slot outside the attachment cells cancels the whole drag. Drags that stay
			// in the player's inventory pass.
			if (raw < inventory.getSize() && !itemSlots.contains(raw)) {
				event.setCancelled(true);
				return;
			}
		}
	}

	private void openDialog() {
		ui.play(sender, Cue.BUTTON_CLICK);
		ItemStack[] attachments = takeAttachments();

		// Set before closeInventory(), because closing fires onClose(), which would otherwise hand
		// the items back as well.
		handingOff = true;
		ui.pending().hold(sender.getUniqueId(), attachments);
		sender.closeInventory();

		// Show the dialog on the next tick, after the inventory has closed.
		ui.plugin().getServer().getScheduler()
				.runTask(ui.plugin(), () -> ComposeDialog.show(ui, sender, target, attachments));
	}

	/**
	 * Clones each stack and empties its cell, so a later close finds nothing left to return. Gives
	 * an empty array when no cell holds an item.
	 */
	private ItemStack[] takeAttachments() {
		List<ItemStack> attachments = new ArrayList<>(itemSlots.size());
		for (int slot : itemSlots) {
			ItemStack stack = inventory.getItem(slot);
			if (stack != null && !stack.getType().isAir()) {
				attachments.add(stack.clone());
				inventory.setItem(slot, null);
			}
		}
		return attachments.toArray(ItemStack[]::new);
	}

	@Override
	public void onClose(@NotNull InventoryCloseEvent event) {
		if (handingOff) {
			// The items are held in MailUi.pending() by openDialog().
			return;
		}
		returnToSender(takeAttachments());
		ui.play(sender, Cue.INBOX_CLOSE);
	}

	private void returnToSender(ItemStack[] items) {
		returnToSender(sender, items);
	}

	/**
	 * Gives items back to a player, dropping any overflow at their feet.
	 */
	public static void returnToSender(@NotNull Player player, @NotNull ItemStack[] items) {
		// No attachments: the player's inventory is left untouched.
		if (items.length == 0) {
			return;
		}
		// addItem returns what didn't fit; dropping it means no item is lost.
		Map<Integer, ItemStack> leftovers = player.getInventory().addItem(items);
		for (ItemStack overflow : leftovers.values()) {
			player.getWorld().dropItemNaturally(player.getLocation(), overflow);
		}
	}
}
