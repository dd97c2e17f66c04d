/*
 * Shows an administrator a paged chest of mail entries, either for one player or, when the target
 * UUID is null, for the whole server. The static open methods build the menu, then request history
 * through a callback. Only when that callback arrives does the menu set its history, render and
 * open, and only if the administrator is still online. Clicking an entry looks up the mail id
 * carried by the clicked item and extracts that mail, while a shift-click deletes it and reloads.
 * The history and page fields are shared state read by render, place and refresh.
 */
package dev.polaroid.mail.gui;

import dev.polaroid.mail.config.Cue;
import dev.polaroid.mail.item.ConfiguredItem;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailService;
import dev.polaroid.mail.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An administrator's view of a player's mail history, or of the server-wide log,
 * over what {@link MailService#loadAdminHistory} returns.
 *
 * <p>It uses the same mail-slot geometry and paging as {@link InboxMenu}. Clicking
 * an entry extracts it; shift-clicking deletes it permanently.
 */
public final class InspectMenu extends Menu {

	private static final String PREV_PAGE = "prev-page";

	private static final String NEXT_PAGE = "next-page";

	private final MailUi ui;

	private final Player admin;

	/** Null for the server-wide view. */
	@Nullable
	private final UUID target;

	private final String targetName;

	private final List<Integer> mailSlots;

	/**
	 * Starts empty so that mails() and pageCount() work before the load callback runs; with no
	 * entries pageCount() is 1.
	 */
	private MailService.AdminHistory history = new MailService.AdminHistory(List.of(), Map.of());

	private int page;

	private InspectMenu(MailUi ui, Player admin, @Nullable UUID target, String targetName) {
		this.ui = ui;
		this.admin = admin;
		this.target = target;
		this.targetName = targetName;
		this.mailSlots = computeMailSlots(ui);
		// The constructor only creates the inventory; it stays empty until the open callback
		// renders it. The same targetName fills the player placeholder in either title.
		this.inventory = Bukkit.createInventory(this,
				ui.menus().inboxRows() * 9,
				Text.parse(target == null ? ui.menus().inspectGlobalTitle() : ui.menus().inspectTitle(), Map.of("player", targetName)));
	}

	/**
	 * Fetches the target's history and opens the viewer over it.
	 *
	 * @param ui the plugin context.
	 * @param admin the administrator viewing.
	 * @param target the inspected player.
	 * @param targetName the player's name for the title and messages.
	 */
	public static void open(@NotNull MailUi ui, @NotNull Player admin, @NotNull UUID target, @NotNull String targetName) {
		open(ui, admin, target, targetName, new InspectMenu(ui, admin, target, targetName));
	}

	/**
	 * Opens the server-wide view.
	 *
	 * @param ui the plugin context.
	 * @param admin the administrator viewing.
	 */
	public static void openGlobal(@NotNull MailUi ui, @NotNull Player admin) {
		// Parsed and then flattened to plain text, the label only fills the title placeholder;
		// entries in the global view are named per mail instead.
		String label = Text.plain(Text.parse(ui.menus().inspectGlobalLabel()));
		open(ui, admin, null, label, new InspectMenu(ui, admin, null, label));
	}

	private static void open(MailUi ui, Player admin, @Nullable UUID target, String targetName, InspectMenu menu) {
		// inspectEntries limits how many entries the history request asks for.
		ui.service().loadAdminHistory(target, ui.config().inspectEntries(), history -> {
			// The callback may run after the administrator has logged off, in which case nothing
			// is opened.
			if (!admin.isOnline()) {
				return;
			}
			menu.history = history;
			menu.render();
			admin.openInventory(menu.getInventory());
			ui.play(admin, Cue.INBOX_OPEN);
		});
	}

	/** @return the loaded mails. */
	private List<Mail> mails() {
		return history.mails();
	}

	private static List<Integer> computeMailSlots(MailUi ui) {
		int totalRows = ui.menus().inboxRows();
		// For example, 6 inbox rows and 5 rows per page give min(5, 5) = 5 rows, slots 0 to 44; a
		// 1-row inbox gives max(1, 0) = 1 row, slots 0 to 8.
		int mailRows = Math.min(ui.config().inboxRowsPerPage(), Math.max(1, totalRows - 1));
		List<Integer> slots = new ArrayList<>(mailRows * 9);
		for (int slot = 0; slot < mailRows * 9; slot++) {
			slots.add(slot);
		}
		return slots;
	}

	private int pageCount() {
		// For example, 46 entries over 45 slots gives ceil(1.02) = 2 pages, and no entries still
		// gives 1.
		return Math.max(1, (int) Math.ceil(mails().size() / (double) mailSlots.size()));
	}

	private void render() {
		inventory.clear();
		ItemStack filler = ui.decorate(ui.menus().inboxFiller().build(ui.items(), admin));
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			inventory.setItem(slot, filler);
		}

		int offset = page * mailSlots.size();
		for (int i = 0; i < mailSlots.size(); i++) {
			int index = offset + i;
			// Slots past the end of the list on the last page are emptied rather than left as
			// filler.
			if (index >= mails().size()) {
				inventory.setItem(mailSlots.get(i), null);
				continue;
			}
			Mail mail = mails().get(index);
			// The global view names each mail's owner from the history, while a single-player view
			// reuses the target's name.
			inventory.setItem(mailSlots.get(i), ui.renderer().inboxEntry(mail, admin, true,
					target == null ? history.nameOf(mail) : targetName));
		}

		place(PREV_PAGE, page > 0);
		place(NEXT_PAGE, page < pageCount() - 1);
	}

	private void place(String button, boolean visible) {
		int slot = ui.menus().inboxButtonSlot(button);
		if (!visible || slot < 0 || slot >= inventory.getSize()) {
			return;
		}
		ConfiguredItem configured = ui.menus().inboxButton(button, "ARROW");
		inventory.setItem(slot, ui.decorate(configured.build(ui.items(), admin, Map.of(
				"page", String.valueOf(page + 1),
				"pages", String.valueOf(pageCount()),
				"count", String.valueOf(mails().size())))));
	}

	@Override
	public void onClick(@NotNull InventoryClickEvent event) {
		// Every click is cancelled, even in the administrator's own inventory, so no item can be
		// moved in or out.
		event.setCancelled(true);
		if (!event.getInventory().equals(event.getClickedInventory())) {
			return;
		}

		// Entries are checked before page buttons, so an entry item wins over any button slot it
		// shares.
		Long mailId = ui.renderer().mailIdOf(event.getCurrentItem());
		if (mailId != null) {
			handleEntry(mailId, event.isShiftClick());
			return;
		}

		int slot = event.getRawSlot();
		if (slot == ui.menus().inboxButtonSlot(NEXT_PAGE) && page < pageCount() - 1) {
			page++;
			render();
			ui.play(admin, Cue.PAGE_TURN);
		} else if (slot == ui.menus().inboxButtonSlot(PREV_PAGE) && page > 0) {
			page--;
			render();
			ui.play(admin, Cue.PAGE_TURN);
		}
	}

	private void handleEntry(long mailId, boolean permanentDelete) {
		Mail mail = findLoaded(mailId);
		// An id that is not in the loaded list triggers a reload instead of an action.
		if (mail == null) {
			refresh();
			return;
		}

		ui.play(admin, Cue.BUTTON_CLICK);
		String owner = target == null ? history.nameOf(mail) : targetName;
		if (permanentDelete) {
			ui.service().adminDelete(admin, mail, () -> {
				ui.lang().send(admin, "success.mail-deleted", Map.of("player", owner));
				refresh();
			});
		} else {
			// Extraction does not reload the history, so the entry stays on screen.
			ui.service().adminExtract(admin, mail, delivered ->
					ui.lang().send(admin, "success.mail-extracted", Map.of("player", owner, "count", String.valueOf(delivered))));
		}
	}

	@Nullable
	private Mail findLoaded(long mailId) {
		for (Mail mail : mails()) {
			if (mail.id() == mailId) {
				return mail;
			}
		}
		return null;
	}

	private void refresh() {
		ui.service().loadAdminHistory(target, ui.config().inspectEntries(), reloaded -> {
			history = reloaded;
			// Keeps the page in range when entries vanish: on the second page, if 45 entries
			// remain over 45 slots, pageCount() drops to 1 and the page becomes 0.
			page = Math.clamp(page, 0, pageCount() - 1);
			render();
		});
	}
}
