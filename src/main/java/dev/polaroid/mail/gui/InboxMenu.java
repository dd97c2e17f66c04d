package dev.polaroid.mail.gui;

import dev.polaroid.mail.api.CodeAddon;
import dev.polaroid.mail.config.Cue;
import dev.polaroid.mail.item.ConfiguredItem;
import dev.polaroid.mail.mail.ClaimResult;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The player's mail chest: a paged list of entries, with sending, claim-all and
 * receipt clearing as control buttons.
 *
 * <p>Claimed entries stay on the screen as receipts until the player dismisses
 * them one by one or clears them all.
 */
public final class InboxMenu extends Menu {

	private static final String SEND_MAIL = "send-mail";

	private static final String CLAIM_ALL = "claim-all";

	private static final String CLEAR_MAIL = "clear-mail";

	private static final String NEXT_PAGE = "next-page";

	private static final String PREV_PAGE = "prev-page";

	private final MailUi ui;

	private final Player viewer;

	private final List<Integer> mailSlots;

	/**
	 * Empty until the load callback in open() fills it.
	 */
	private List<Mail> mails = List.of();

	private int page;

	/**
	 * Builds the chest but doesn't render it; open() renders once the entries have loaded.
	 */
	private InboxMenu(MailUi ui, Player viewer) {
		this.ui = ui;
		this.viewer = viewer;
		this.mailSlots = computeMailSlots(ui);
		this.inventory = Bukkit.createInventory(this,
				ui.menus().inboxRows() * 9,
				Text.parse(ui.menus().inboxTitle()));
	}

	/**
	 * Opens the inbox for a player after loading its entries.
	 *
	 * @param ui the plugin context.
	 * @param viewer the player opening the inbox.
	 */
	public static void open(@NotNull MailUi ui, @NotNull Player viewer) {
		InboxMenu menu = new InboxMenu(ui, viewer);
		// The chest opens only from the load callback. If the viewer has gone offline by then,
		// nothing opens.
		ui.service().loadInbox(viewer.getUniqueId(), mails -> {
			if (!viewer.isOnline()) {
				return;
			}
			menu.mails = mails;
			menu.render();
			viewer.openInventory(menu.getInventory());
			ui.play(viewer, Cue.INBOX_OPEN);
		});
	}

	/**
	 * Computes the clickable entry slots left over after reserving at least the
	 * bottom row for pagination and controls.
	 *
	 * @param ui the plugin context.
	 */
	private static List<Integer> computeMailSlots(MailUi ui) {
		int totalRows = ui.menus().inboxRows();
		// E.g. a 6-row chest with 10 rows per page gives min(10, 5) = 5 rows, slots 0 to 44,
		// leaving 45 to 53 for controls. A 1-row chest still gets its one row for mail.
		int mailRows = Math.min(ui.config().inboxRowsPerPage(), Math.max(1, totalRows - 1));
		List<Integer> slots = new ArrayList<>(mailRows * 9);
		for (int slot = 0; slot < mailRows * 9; slot++) {
			slots.add(slot);
		}
		return slots;
	}

	private int pageCount() {
		// E.g. 46 entries over 45 slots makes 2 pages. An empty list still counts 1 page, so page
		// 0 stays valid.
		return Math.max(1, (int) Math.ceil(mails.size() / (double) mailSlots.size()));
	}

	private long pendingCount() {
		return mails.stream().filter(mail -> !mail.claimed()).count();
	}

	private void render() {
		// Cleared first so nothing from the previous page or button layout stays behind.
		inventory.clear();
		ItemStack filler = ui.decorate(ui.menus().inboxFiller().build(ui.items(), viewer));
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			inventory.setItem(slot, filler);
		}

		int offset = page * mailSlots.size();
		for (int i = 0; i < mailSlots.size(); i++) {
			int index = offset + i;
			// Slots past the end of the list are left empty rather than filled.
			inventory.setItem(mailSlots.get(i), index < mails.size()
					? ui.renderer().inboxEntry(mails.get(index), viewer)
					: null);
		}

		place(SEND_MAIL, "WRITABLE_BOOK");
		place(CLAIM_ALL, "CHEST");
		place(CLEAR_MAIL, "HOPPER");
		placeAddonButton();

		// Arrows appear only when a page exists in that direction.
		if (page > 0) {
			place(PREV_PAGE, "ARROW");
		}
		if (page < pageCount() - 1) {
			place(NEXT_PAGE, "ARROW");
		}
	}

	/** Places the redeem button contributed by the code addon, when one is active. */
	private void placeAddonButton() {
		CodeAddon addon = ui.api().codeAddon();
		if (addon == null) {
			return;
		}
		int slot = addon.inboxButtonSlot();
		if (slot < 0 || slot >= inventory.getSize()) {
			return;
		}
		ItemStack button = addon.inboxButton(viewer);
		if (button != null) {
			inventory.setItem(slot, ui.decorate(button));
		}
	}

	private void place(String button, String fallbackItem) {
		int slot = ui.menus().inboxButtonSlot(button);
		if (slot < 0 || slot >= inventory.getSize()) {
			return;
		}
		ConfiguredItem configured = ui.menus().inboxButton(button, fallbackItem);
		inventory.setItem(slot, ui.decorate(configured.build(ui.items(), viewer, Map.of(
				"page", String.valueOf(page + 1),
				"pages", String.valueOf(pageCount()),
				"count", String.valueOf(pendingCount())))));
	}

	@Override
	public void onClick(@NotNull InventoryClickEvent event) {
		// Every click is cancelled, including clicks in the player's own inventory; only clicks in
		// the chest go on to act.
		event.setCancelled(true);
		if (!event.getInventory().equals(event.getClickedInventory())) {
			return;
		}

		int slot = event.getRawSlot();

		// Entries are addressed by the mail id stored on the clicked item, not by
		// screen slot.
		Long mailId = ui.renderer().mailIdOf(event.getCurrentItem());
		// An item carrying a mail id is handled as an entry even when its slot matches a button
		// slot.
		if (mailId != null) {
			handleEntryClick(mailId);
			return;
		}

		// Branch order decides which action a shared slot triggers: send, claim-all, addon, clear,
		// next, previous.
		if (slot == ui.menus().inboxButtonSlot(SEND_MAIL)) {
			ui.play(viewer, Cue.BUTTON_CLICK);
			ComposeMenu.openForPlayer(ui, viewer);
		} else if (slot == ui.menus().inboxButtonSlot(CLAIM_ALL)) {
			claimAll();
		} else if (isAddonButton(slot)) {
			openAddonScreen();
		} else if (slot == ui.menus().inboxButtonSlot(CLEAR_MAIL)) {
			clearReceipts();
		} else if (slot == ui.menus().inboxButtonSlot(NEXT_PAGE) && page < pageCount() - 1) {
			page++;
			render();
			ui.play(viewer, Cue.PAGE_TURN);
		} else if (slot == ui.menus().inboxButtonSlot(PREV_PAGE) && page > 0) {
			page--;
			render();
			ui.play(viewer, Cue.PAGE_TURN);
		}
	}

	private void handleEntryClick(long mailId) {
		Mail mail = findLoaded(mailId);

		// Already-claimed entries are receipts; clicking one hides just that one.
		if (mail != null && mail.claimed()) {
			ui.play(viewer, Cue.BUTTON_CLICK);
			ui.service().dismiss(mail, viewer, this::refresh);
			return;
		}

		// Unclaimed entries, and ids missing from the loaded list, go to the service as a claim by
		// id.
		ui.service().claim(viewer, mailId, result -> {
			reportClaim(result);
			refresh();
		});
	}

	private void claimAll() {
		ui.play(viewer, Cue.BUTTON_CLICK);
		ui.service().claimAll(viewer, result -> {
			// Nothing claimed, nothing delivered and no room shortage counts as an empty inbox;
			// the return skips the refresh.
			if (result.mailsClaimed() == 0 && !result.deliveredAnything() && !result.needsMoreRoom()) {
				ui.lang().send(viewer, "errors.no-mail");
				ui.play(viewer, Cue.ERROR);
				return;
			} else {
				// A partial claim can report both the claimed count and the room shortage.
				if (result.mailsClaimed() > 0 || result.deliveredAnything()) {
					ui.lang().send(viewer, "success.mail-claimed-all", Map.of("count", String.valueOf(result.mailsClaimed())));
					ui.play(viewer, Cue.MAIL_CLAIMED);
				}
				reportRoom(result);
			}
			refresh();
		});
	}

	private void clearReceipts() {
		ui.play(viewer, Cue.BUTTON_CLICK);
		ui.service().clearReceipts(viewer.getUniqueId(), removed -> {
			if (removed > 0) {
				ui.lang().send(viewer, "success.receipts-cleared", Map.of("count", String.valueOf(removed)));
			} else {
				ui.lang().send(viewer, "errors.no-receipts");
				ui.play(viewer, Cue.ERROR);
			}
			refresh();
		});
	}

	private boolean isAddonButton(int slot) {
		CodeAddon addon = ui.api().codeAddon();
		return addon != null && slot == addon.inboxButtonSlot();
	}

	/**
	 * Hands the viewer to the addon's own screen, closing the inbox first and
	 * opening the addon screen on the next tick.
	 */
	private void openAddonScreen() {
		CodeAddon addon = ui.api().codeAddon();
		if (addon == null) {
			return;
		}
		ui.play(viewer, Cue.BUTTON_CLICK);
		// Closed first; the addon screen opens on the next tick, after the close has finished.
		viewer.closeInventory();
		ui.plugin().getServer().getScheduler().runTask(ui.plugin(), () -> addon.openRedeemScreen(viewer));
	}

	private void reportClaim(ClaimResult result) {
		// A room shortage is reported in place of the success message.
		if (result.needsMoreRoom()) {
			reportRoom(result);
			return;
		}
		if (result.deliveredAnything() || result.mailsClaimed() > 0) {
			ui.lang().send(viewer, "success.mail-claimed");
			ui.play(viewer, Cue.MAIL_CLAIMED);
		}
	}

	private void reportRoom(ClaimResult result) {
		if (!result.needsMoreRoom()) {
			return;
		}
		ui.lang().send(viewer, "errors.not-enough-slots", Map.of("slots", String.valueOf(result.roomNeeded())));
		ui.play(viewer, Cue.ERROR);
	}

	/**
	 * Reloads the inbox and redraws it, keeping the current page in range after
	 * entries disappear.
	 */
	private void refresh() {
		ui.service().loadInbox(viewer.getUniqueId(), reloaded -> {
			mails = reloaded;
			// Keeps the page in range as entries vanish; e.g. on page 3 of 3, dropping to 1 page
			// moves the view to page 1 (index 0).
			page = Math.clamp(page, 0, pageCount() - 1);
			render();
		});
	}

	/**
	 * @param mailId the persistent mail identity.
	 * @return the loaded inbox copy with that id, or null.
	 */
	@Nullable
	private Mail findLoaded(long mailId) {
		for (Mail mail : mails) {
			if (mail.id() == mailId) {
				return mail;
			}
		}
		return null;
	}

	@Override
	public void onClose(@NotNull InventoryCloseEvent event) {
		ui.play(viewer, Cue.INBOX_CLOSE);
	}
}
