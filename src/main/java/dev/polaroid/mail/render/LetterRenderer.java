package dev.polaroid.mail.render;

import dev.polaroid.mail.config.Items;
import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.config.Menus;
import dev.polaroid.mail.economy.MailEconomy;
import dev.polaroid.mail.gui.MenuMarker;
import dev.polaroid.mail.item.ItemManager;
import dev.polaroid.mail.mail.LetterType;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.storage.ItemCodec;
import dev.polaroid.mail.util.Durations;
import dev.polaroid.mail.util.Text;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders mails into the items players see and hold.
 *
 * <p>Three looks:</p>
 * <ul>
 *   <li>the <em>inbox entry</em> - the menu button, shown once per mail, styled and worded
 *       per config;</li>
 *   <li>the <em>letter</em> - the configured letter item, carrying the letter's content;</li>
 *   <li>the <em>book</em> - a written book carrying the letter's text, when the letter type
 *       is set to "book".</li>
 * </ul>
 *
 * <p>Inbox entries are stamped with a {@link MenuMarker} so the menus can recognise their
 * own items, and every word comes from config with placeholders substituted.</p>
 */
public final class LetterRenderer {

    /** Up to this many characters of letter text goes on each book page. */
    private static final int PAGE_LENGTH = 800;

    /**
     * A long, so days * DAY_MILLIS in expiresIn is computed in long: 30 days is 2,592,000,000 ms,
     * which is past the int range.
     */
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    private final NamespacedKey mailIdKey;

    /** Marks letter and book items as carrying readable content (see {@link #isLetter}). */
    private final NamespacedKey letterKey;
    private final NamespacedKey subjectKey;
    private final NamespacedKey messageKey;
    private final NamespacedKey senderKey;

    private final MailConfig config;
    private final Menus menus;
    private final Items itemsConfig;
    private final ItemManager items;
    private final ItemCodec codec;
    private final MailEconomy economy;
    private final MenuMarker marker;

    public LetterRenderer(@NotNull Plugin plugin,
                          @NotNull MailConfig config,
                          @NotNull Menus menus,
                          @NotNull Items itemsConfig,
                          @NotNull ItemManager items,
                          @NotNull ItemCodec codec,
                          @NotNull MailEconomy economy,
                          @NotNull MenuMarker marker) {
        // These key names are written into item data, so renaming one leaves items already handed
        // out unreadable by this class.
        this.mailIdKey = new NamespacedKey(plugin, "mail_id");
        this.letterKey = new NamespacedKey(plugin, "letter");
        this.subjectKey = new NamespacedKey(plugin, "letter_subject");
        this.messageKey = new NamespacedKey(plugin, "letter_message");
        this.senderKey = new NamespacedKey(plugin, "letter_sender");
        this.config = config;
        this.menus = menus;
        this.itemsConfig = itemsConfig;
        this.items = items;
        this.codec = codec;
        this.economy = economy;
        this.marker = marker;
    }

    /**
     * The mail id stored on an item's persistent data, if the item is a mail entry.
     *
     * @return the stored mail id, or {@code null} if the item carries none
     */
    @Nullable
    public Long mailIdOf(@Nullable ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(mailIdKey, PersistentDataType.LONG);
    }

    // --- Inbox entry ---------------------------------------------------------------------------

    /** Builds the inbox-list entry for a mail, as seen by a regular viewer. */
    @NotNull
    public ItemStack inboxEntry(@NotNull Mail mail, @Nullable Player viewer) {
        return inboxEntry(mail, viewer, false);
    }

    /**
     * Builds the inbox-list entry for a mail.
     *
     * @param mail           the mail the entry represents
     * @param viewer         player the item belongs to, or {@code null}
     * @param forAdmin       whether the viewer is a mailadmin unmasking anonymous senders
     */
    @NotNull
    public ItemStack inboxEntry(@NotNull Mail mail, @Nullable Player viewer, boolean forAdmin) {
        return inboxEntry(mail, viewer, forAdmin, null);
    }

    /**
     * {@link #inboxEntry} with an explicit recipient name for the {@code %recipient%}
     * placeholder - in the staff inspect menu the recipient is not the viewer.
     */
    @NotNull
    public ItemStack inboxEntry(@NotNull Mail mail,
                                @Nullable Player viewer,
                                boolean forAdmin,
                                @Nullable String recipientName) {
        Map<String, String> placeholders = placeholders(mail, forAdmin);
        // placeholders() returns a HashMap, so the extra key can be added here; it is not one of
        // the keys placeholders() fills.
        if (recipientName != null) placeholders.put("recipient", recipientName);

        boolean claimed = mail.claimed();
        String category = variantOf(mail);

        ItemStack item = itemsConfig.inboxEntry(claimed, category).build(items, viewer, placeholders);

        ItemMeta meta = item.getItemMeta();
        // An item without meta comes back with no mail id and no marker, so mailIdOf returns null
        // for it.
        if (meta == null) return item;

        // The lore is built line by line so %contents% can stand for the whole list of
        // attachments, each listed on its own line. The staff view uses the inspect lore
        // when one is configured.
        List<String> lore = forAdmin && !itemsConfig.inspectLore().isEmpty()
                ? itemsConfig.inspectLore() : itemsConfig.inboxEntryLore(claimed, category);
        meta.lore(expandLore(lore, mail, placeholders));

        // The id written here is what mailIdOf reads back when the entry is clicked.
        meta.getPersistentDataContainer().set(mailIdKey, PersistentDataType.LONG, mail.id());
        item.setItemMeta(meta);

        // The marker is applied to the finished item, after the meta with the id has been set
        // back.
        return marker.mark(item);
    }

    /** The lookup style of a mail: its category, else the special "server" style for admin mail. */
    @Nullable
    private String variantOf(Mail mail) {
        // A blank category counts as none, and a category wins over the admin "server" style.
        if (mail.category() != null && !mail.category().isBlank()) return mail.category();
        if (mail.adminMail()) return "server";
        return null;
    }

    private List<Component> expandLore(List<String> lore, Mail mail, Map<String, String> placeholders) {
        List<Component> out = new ArrayList<>(lore.size());
        for (String line : lore) {
            // Only a line that is exactly the placeholder, apart from surrounding spaces, expands
            // to the attachment list. Text around it would send the line down the ordinary parse
            // path.
            if (Items.CONTENTS_PLACEHOLDER.equals(line.trim())) {
                out.addAll(contentLines(mail));
            } else {
                out.add(Text.parseItem(line, placeholders));
            }
        }
        return out;
    }

    /** The attachments listed one per line, for the inbox entry's %contents% line. */
    private List<Component> contentLines(Mail mail) {
        // Once claimed, show the snapshot of what the mail arrived with.
        String itemsData = mail.claimed() ? mail.originalItemsData() : mail.itemsData();
        double money = mail.claimed() ? mail.originalMoney() : mail.money();

        String itemFormat = itemsConfig.contentLine("item", "<gray>- %item%");
        String letterFormat = itemsConfig.contentLine("letter", "<gray>- A letter");
        String moneyFormat = itemsConfig.contentLine("money", "<gray>- %amount%");

        List<Component> lines = new ArrayList<>();
        // decode gives an empty array for missing or unreadable data, so such mail lists no item
        // lines.
        for (ItemStack stack : codec.decode(itemsData)) {
            lines.add(Text.parseItem(itemFormat, Map.of(), Map.of("item", describe(stack))));
        }
        if (mail.hasMessage()) lines.add(Text.parseItem(letterFormat, Map.of()));
        // Zero or negative money adds no line.
        if (money > 0) lines.add(Text.parseItem(moneyFormat, Map.of("amount", formatMoney(money))));
        return lines;
    }

    // --- Physical letter -----------------------------------------------------------------------

    /**
     * Renders a mail as a physical letter - the configured letter item, or the written book,
     * per the letter type - with the content written into its persistent data.
     */
    @NotNull
    public ItemStack physicalLetter(@NotNull Mail mail) {
        // Any letter type other than BOOK gives the configured letter item.
        return config.letterType() == LetterType.BOOK ? letterBook(mail) : letterItem(mail);
    }

    /** The configured letter item, carrying the letter's content. */
    private ItemStack letterItem(Mail mail) {
        // No viewer for letter items.
        ItemStack item = itemsConfig.letterItem().build(items, null, placeholders(mail, false));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            writeContent(meta.getPersistentDataContainer(), mail);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A written book mirroring the mail's content - title template, sender as author, and
     * the message paged out - plus the content for reading.
     */
    private ItemStack letterBook(Mail mail) {
        ItemStack item = new ItemStack(Material.WRITTEN_BOOK);
        // Without book meta the book goes back with no content written, so isLetter is false for
        // it.
        if (!(item.getItemMeta() instanceof BookMeta meta)) return item;

        meta.title(Text.parseItem(itemsConfig.bookTitleTemplate(), Map.of("subject", mail.subject())));
        // A written book's author is a plain name.
        meta.author(Component.text(senderName(mail, false)));
        meta.pages(bookPages(mail));
        writeContent(meta.getPersistentDataContainer(), mail);
        item.setItemMeta(meta);
        return item;
    }

    /** The mail's message split into whole-word book pages, or one blank page. */
    private List<Component> bookPages(Mail mail) {
        // A letter without a message still gets one empty page.
        if (!mail.hasMessage()) return List.of(Component.empty());

        List<Component> pages = new ArrayList<>();
        for (String chunk : splitIntoPages(mail.message())) {
            pages.add(Text.parse(itemsConfig.bookBody(), Map.of("message", chunk)));
        }
        return pages;
    }

    private void writeContent(PersistentDataContainer container, Mail mail) {
        // Only the key's presence matters: isLetter checks has(), never the byte value.
        container.set(letterKey, PersistentDataType.BYTE, (byte) 1);
        container.set(subjectKey, PersistentDataType.STRING, mail.subject());
        container.set(senderKey, PersistentDataType.STRING, senderName(mail, false));
        // With no message the key is left unset, and readContent then yields a null message.
        if (mail.hasMessage()) {
            container.set(messageKey, PersistentDataType.STRING, mail.message());
        }
    }

    /** Whether an item is a mail letter (carries readable content). */
    public boolean isLetter(@Nullable ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(letterKey, PersistentDataType.BYTE);
    }

    /**
     * Reads the content off a letter item - from a letter item or a book alike.
     *
     * @return the letter's content, or {@code null} if the item is not a letter
     */
    @Nullable
    public LetterContent readContent(@Nullable ItemStack item) {
        if (!isLetter(item)) return null;
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        String subject = container.get(subjectKey, PersistentDataType.STRING);
        // A flagged item without a subject is treated as not a letter.
        if (subject == null) return null;
        return new LetterContent(
                subject,
                container.get(messageKey, PersistentDataType.STRING),
                container.getOrDefault(senderKey, PersistentDataType.STRING, "?"));
    }

    // --- Placeholders and formatting -----------------------------------------------------------

    private Map<String, String> placeholders(Mail mail, boolean forAdmin) {
        Map<String, String> map = new HashMap<>();
        map.put("subject", mail.subject());
        map.put("sender", senderName(mail, forAdmin));
        map.put("sent", formatDate(mail.createdAt()));
        // A claimedAt of 0, the column default, means no claim time is recorded.
        map.put("claimed", mail.claimedAt() == 0
                ? itemsConfig.unknownDate() : formatDate(mail.claimedAt()));
        map.put("expires", expiresIn(mail));
        // Deleted takes precedence over claimed in stateOf.
        map.put("state", itemsConfig.stateWord(stateOf(mail)));
        // Claimed mail shows the amount it was sent with.
        map.put("money", formatMoney(mail.claimed() ? mail.originalMoney() : mail.money()));
        return map;
    }

    private static String stateOf(Mail mail) {
        if (mail.isDeleted()) return "deleted";
        if (mail.claimed()) return "claimed";
        return "waiting";
    }

    /** How long until an unclaimed mail expires, or the "never" text. */
    private String expiresIn(Mail mail) {
        int days = config.unclaimedAfterDays();
        // A day count of zero or less turns expiry off, and claimed mail never expires.
        if (days <= 0 || mail.claimed()) {
            return Text.stripFormatting(itemsConfig.neverExpires());
        }
        // Example: created at T with 7 days gives T + 604,800,000 ms. The remaining time passed on
        // is negative once the deadline has passed.
        long deadline = mail.createdAt() + days * DAY_MILLIS;
        return Durations.compact(deadline - System.currentTimeMillis(), itemsConfig.durationUnits());
    }

    private String formatDate(long millis) {
        return config.dateFormat().format(Instant.ofEpochMilli(millis));
    }

    /** Splits a message into book pages of whole words. */
    private static List<String> splitIntoPages(String message) {
        List<String> pages = new ArrayList<>();
        StringBuilder page = new StringBuilder(PAGE_LENGTH);
        // Whitespace runs all collapse to single spaces, so line breaks in the message do not
        // reach the pages.
        for (String word : message.split("\\s+")) {
            // The + 1 is the joining space. A 795-character page plus a 5-letter word makes 801 >
            // 800, so the word starts a new page. A first word on an empty page is never split, so
            // one longer than PAGE_LENGTH makes an oversized page.
            if (!page.isEmpty() && page.length() + word.length() + 1 > PAGE_LENGTH) {
                pages.add(page.toString());
                page.setLength(0);
            }
            if (!page.isEmpty()) page.append(' ');
            page.append(word);
        }
        if (!page.isEmpty()) pages.add(page.toString());
        // A message that yields no words still gives one empty page.
        return pages.isEmpty() ? List.of("") : pages;
    }

    /** The sender display, honouring the anonymous flag. */
    @NotNull
    public String senderLabel(@NotNull Mail mail) {
        return senderName(mail, false);
    }

    /** The sender display: honours the anonymous flag, unmasking for mailadmins. */
    private String senderName(Mail mail, boolean forAdmin) {
        if (mail.anonymous()) {
            String real = mail.senderName();
            // A blank real name falls through to the anonymous text even for mailadmins.
            if (forAdmin && real != null && !real.isBlank()) {
                return Text.plain(Text.parse(itemsConfig.senderAnonymousAdmin(), Map.of("player", real)));
            }
            // Plain-text forms only.
            return Text.stripFormatting(itemsConfig.senderAnonymous());
        }
        return mail.senderName() == null ? "?" : Text.stripFormatting(mail.senderName());
    }

    /** A readable name for an attachment: its effective name, with the amount when above one. */
    private Component describe(ItemStack stack) {
        Component name = stack.effectiveName();
        // The " xN" suffix appears only for stacks of two or more.
        return stack.getAmount() > 1
                ? name.append(Component.text(" x" + stack.getAmount()))
                : name;
    }

    private String formatMoney(double amount) {
        // Without an economy the raw double is shown, e.g. "12.5".
        return economy.isEnabled() ? economy.format(amount) : String.valueOf(amount);
    }
}
