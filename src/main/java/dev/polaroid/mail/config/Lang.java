package dev.polaroid.mail.config;

import dev.polaroid.mail.util.Text;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * The {@code messages.yml} file -- every player-visible string, plus the
 * inbox GUI's item text.
 *
 * <p>Message values are
 * <a href="https://docs.advntr.dev/minimessage/">MiniMessage</a>; the global
 * {@code <prefix>} tag is available in every one.
 *
 * <p>Set a message to an empty string and it is simply not sent.
 */
public final class Lang extends ConfigFile {

    public Lang(@NotNull Plugin plugin) {
        super(plugin, "messages.yml");
    }

    // --- lookup --------------------------------------------------------

    /** The raw, unparsed template at {@code path}. */
    public @NotNull String raw(@NotNull String path) {
        // A missing key yields a visible red notice rather than an exception, so a wrong path
        // shows up in game.
        return yaml().getString(path, "<red>Missing lang key: " + path);
    }

    /** The {@code <prefix>} tag, built from the {@code prefix} key. */
    public @NotNull TagResolver prefixTag() {
        // Rebuilt on every call from the current prefix key, so a reload changes the prefix
        // everywhere; an unset prefix inserts nothing.
        return TagResolver.resolver("prefix",
                Tag.selfClosingInserting(Text.parse(yaml().getString("prefix", ""))));
    }

    /** Parses the message at {@code path}, filling in the placeholders and the prefix tag. */
    public @NotNull Component get(@NotNull String path, @NotNull Map<String, String> placeholders) {
        // The prefix resolver is passed on every parse, which is what makes <prefix> available in
        // any message.
        return Text.parse(raw(path), placeholders, prefixTag());
    }

    /** Parses the message at {@code path} with no placeholders. */
    public @NotNull Component get(@NotNull String path) {
        return get(path, Map.of());
    }

    /** As {@link #get(String, Map)}, but for item names and lore. */
    public @NotNull Component item(@NotNull String path, @NotNull Map<String, String> placeholders) {
        return Text.parseItem(raw(path), placeholders, prefixTag());
    }

    // --- lore resolution -----------------------------------------------

    /**
     * Renders a list of lore-format lines (e.g. {@code inbox-entry.pending.lore}
     * from {@code items.yml}).
     *
     * @param rawLines lore-format template lines
     * @param placeholders placeholder/value pairs
     * @return the rendered lore lines
     */
    public @NotNull List<Component> itemLore(@NotNull List<String> rawLines,
                                             @NotNull Map<String, String> placeholders) {
        return Text.parseItemLore(rawLines, placeholders);
    }

    // --- delivery ------------------------------------------------------

    /**
     * Parses {@code path} and sends it to {@code target}. A message whose
     * source is empty or whitespace-only is skipped without ever reaching
     * the player -- the "set it to empty to silence it" behaviour.
     */
    public void send(@NotNull CommandSender target, @NotNull String path,
                     @NotNull Map<String, String> placeholders) {
        // Only a blank template is skipped; a missing key returns the non-blank notice from raw
        // and is still sent.
        if (raw(path).isBlank()) {
            return;
        }
        target.sendMessage(get(path, placeholders));
    }

    /** Parses {@code path} (no placeholders) and sends it to {@code target}. */
    public void send(@NotNull CommandSender target, @NotNull String path) {
        send(target, path, Map.of());
    }
}
