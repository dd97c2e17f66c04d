package dev.polaroid.mail.config;

import dev.polaroid.mail.item.ConfiguredItem;
import dev.polaroid.mail.util.Durations;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code items.yml} file -- inbox entries, inspect entries, the
 * letter item, and the letter book.
 */
public final class Items extends ConfigFile {

    /** The placeholder for a letter's attached contents. */
    public static final String CONTENTS_PLACEHOLDER = "%contents%";

    public Items(@NotNull Plugin plugin) {
        super(plugin, "items.yml");
    }

    // --- inbox GUI ---------------------------------------------------

    /**
     * The {@code inbox-entry.<state>-<variant>} section, or {@code null} when
     * there is no variant or no such section.
     */
    private @Nullable ConfigurationSection variantSection(String state, @Nullable String variant) {
        // Keys are built as state-variant: claimed with variant "gift" reads
        // inbox-entry.claimed-gift.
        return variant == null ? null : section("inbox-entry." + state + "-" + variant);
    }

    public @NotNull ConfiguredItem inboxEntry(boolean claimed, @Nullable String variant) {
        String state = claimed ? "claimed" : "pending";
        String fallbackItem = claimed ? "MAP" : "PAPER";
        ConfigurationSection specific = variantSection(state, variant);
        // A variant section wins outright over the base state section; the fallback material
        // depends only on the state, MAP for claimed and PAPER for pending.
        return ConfiguredItem.from(specific != null ? specific : section("inbox-entry." + state), fallbackItem);
    }

    public @NotNull List<String> inboxEntryLore(boolean claimed, @Nullable String variant) {
        String state = claimed ? "claimed" : "pending";
        ConfigurationSection specific = variantSection(state, variant);
        // The variant's lore is used only when the variant sets lore itself; an explicit empty
        // list there hides the base lore, while omitting the key inherits it.
        if (specific != null && specific.isList("lore")) {
            return specific.getStringList("lore");
        }
        ConfigurationSection section = section("inbox-entry." + state);
        // With no base section the entry has no lore lines at all.
        return section == null ? List.of() : section.getStringList("lore");
    }

    // --- inspect-mode GUI -------------------------------------------

    public @NotNull List<String> inspectLore() {
        ConfigurationSection section = section("inspect-entry");
        return section == null ? List.of() : section.getStringList("lore");
    }

    public @NotNull String stateWord(@NotNull String state) {
        // An unconfigured state word falls back to the state key itself, so "claimed" shows as
        // "claimed".
        return yaml().getString("inspect-entry.state." + state, state);
    }

    // --- the letter item --------------------------------------------

    public @NotNull ConfiguredItem letterItem() {
        return ConfiguredItem.from(section("letter-item"), "PAPER");
    }

    // --- attached-item contents rendering ---------------------------

    /** One contents line of the given kind. */
    public @NotNull String contentLine(@NotNull String kind, @NotNull String fallback) {
        return yaml().getString("contents." + kind, fallback);
    }

    // --- the letter-message book ------------------------------------

    public @NotNull String bookTitleTemplate() {
        return yaml().getString("letter-book.title-template", "%subject%");
    }

    public @NotNull String bookBody() {
        return yaml().getString("letter-book.body", "<black>%message%");
    }

    // --- text -------------------------------------------------------

    /** The anonymous sender text shown to admins. */
    public @NotNull String senderAnonymousAdmin() {
        return yaml().getString("text.sender-anonymous-admin", "Anonymous (%player%)");
    }

    /** Shown wherever an anonymous letter's sender is. */
    public @NotNull String senderAnonymous() {
        return yaml().getString("text.sender-anonymous", "Anonymous");
    }

    public @NotNull String neverExpires() {
        return yaml().getString("text.never-expires", "Never");
    }

    /** Shown when a timestamp cannot be rendered. */
    public @NotNull String unknownDate() {
        return yaml().getString("text.unknown-date", "-");
    }

    /** The day/hour/minute/second unit words {@link Durations} renders with. */
    public @NotNull Durations.Units durationUnits() {
        // Each unit falls back on its own to a single letter, so overriding one word leaves the
        // others as d, h, m or s.
        return new Durations.Units(
                yaml().getString("text.time.day", "d"),
                yaml().getString("text.time.hour", "h"),
                yaml().getString("text.time.minute", "m"),
                yaml().getString("text.time.second", "s"));
    }
}
