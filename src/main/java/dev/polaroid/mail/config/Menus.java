package dev.polaroid.mail.config;

import dev.polaroid.mail.item.ConfiguredItem;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code menus.yml} file -- the two GUIs' layouts and titles, the
 * dialogs' texts and switches, and each GUI's button items.
 *
 * <p>Button items are {@link ConfiguredItem}s so server admins can re-icon,
 * rename or move a button.
 */
public final class Menus extends ConfigFile {

    public Menus(@NotNull Plugin plugin) {
        super(plugin, "menus.yml");
    }

    // --- inbox GUI ---------------------------------------------------

    public @NotNull String inboxTitle() {
        return yaml().getString("inbox.title", "Mail");
    }

    public int inboxRows() {
        // Clamped to 1..6 rows, the most a chest inventory holds; 9 becomes 6.
        return Math.clamp(yaml().getInt("inbox.rows", 6), 1, 6);
    }

    /**
     * The inbox title when inspecting one player's mail.
     *
     * @see #inspectGlobalTitle()
     */
    public @NotNull String inspectTitle() {
        return yaml().getString("inbox.inspect-title", "%player%");
    }

    /** The inbox title in global inspect mode. */
    public @NotNull String inspectGlobalTitle() {
        return yaml().getString("inbox.inspect-global-title", "All mail");
    }

    /** The label used for the whole server in global inspect mode. */
    public @NotNull String inspectGlobalLabel() {
        return yaml().getString("inbox.inspect-global-label", "the server");
    }

    // --- compose GUI -------------------------------------------------

    public @NotNull String composeTitle() {
        return yaml().getString("compose.title", "New mail");
    }

    /** The compose GUI title an admin sees; defaults to {@link #composeTitle()}. */
    public @NotNull String composeAdminTitle() {
        // The fallback reads compose.title on each call, so an unset admin title follows the
        // player title, including after a reload.
        return yaml().getString("compose.admin-title", composeTitle());
    }

    public int composeRows() {
        // Clamped to 1..6 like the inbox, but with 5 rows by default.
        return Math.clamp(yaml().getInt("compose.rows", 5), 1, 6);
    }

    /** The configured item slots, capped to {@code limit}. */
    public @NotNull List<Integer> composeItemSlots(int limit) {
        List<Integer> configured = yaml().getIntegerList("compose.item-slots");
        // Takes the first configured entries in order: with 12 slots and a limit of 9, slots past
        // the ninth are ignored; a negative limit gives an empty list.
        int usable = Math.min(configured.size(), Math.max(0, limit));
        List<Integer> slots = new ArrayList<>(usable);
        for (int i = 0; i < usable; i++) {
            slots.add(configured.get(i));
        }
        return slots;
    }

    // --- fillers -----------------------------------------------------

    /** Fills free slots of the inbox GUI; {@code filler-item} is a section or a plain item id. */
    public @NotNull ConfiguredItem inboxFiller() {
        return filler("inbox.filler-item");
    }

    public @NotNull ConfiguredItem composeFiller() {
        return filler("compose.filler-item");
    }

    private @NotNull ConfiguredItem filler(@NotNull String path) {
        ConfigurationSection asSection = section(path);
        // The section form is checked first; only when filler-item is not a section is it read as
        // a plain item id.
        if (asSection != null) {
            return ConfiguredItem.from(asSection, "BLACK_STAINED_GLASS_PANE");
        }
        String raw = yaml().getString(path);
        // A missing or blank id falls back to a black stained glass pane.
        return ConfiguredItem.filler(raw != null && !raw.isBlank() ? raw : "BLACK_STAINED_GLASS_PANE");
    }

    public @NotNull ConfiguredItem inboxButton(@NotNull String button, @NotNull String fallbackItem) {
        return ConfiguredItem.from(section("inbox.buttons." + button), fallbackItem);
    }

    /** The button's configured slot. */
    public int inboxButtonSlot(@NotNull String button) {
        // Reads the same section as inboxButton, so a button's slot and its look are configured
        // together.
        return ConfiguredItem.slotOf(section("inbox.buttons." + button));
    }

    public @NotNull ConfiguredItem writeLetterButton() {
        return ConfiguredItem.from(section("compose.write-letter-button"), "WRITABLE_BOOK");
    }

    public int writeLetterSlot() {
        return ConfiguredItem.slotOf(section("compose.write-letter-button"));
    }

    // --- dialogs -----------------------------------------------------

    /** One of the file's {@code dialogs.*} sections, or {@code null} when absent. */
    public @Nullable ConfigurationSection dialog(@NotNull String name) {
        return section("dialogs." + name);
    }

    /** A text read from under {@code dialogs}. */
    public @NotNull String dialogText(@NotNull String path, @NotNull String fallback) {
        return yaml().getString("dialogs." + path, fallback);
    }

    public boolean dialogFlag(@NotNull String path, boolean fallback) {
        return yaml().getBoolean("dialogs." + path, fallback);
    }
}
