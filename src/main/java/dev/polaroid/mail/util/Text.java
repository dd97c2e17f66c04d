package dev.polaroid.mail.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Turns configured <a href="https://docs.advntr.dev/minimessage/">MiniMessage</a> text into
 * components.
 *
 * <p>Placeholders are written {@code %key%}. Their values are inserted as plain text, never read
 * as MiniMessage, so a subject typed as {@code <red>hi} shows exactly that.
 */
public final class Text {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    /** Prefix of the tags that stand in for {@code %key%} placeholders while parsing. */
    private static final String PLACEHOLDER_TAG = "polaroid_placeholder_";

    private Text() {
    }

    /** Parses MiniMessage text. */
    public static @NotNull Component parse(@NotNull String input) {
        return MINI_MESSAGE.deserialize(input);
    }

    /** Parses MiniMessage text, filling in the {@code %key%} placeholders. */
    public static @NotNull Component parse(@NotNull String input, @NotNull Map<String, String> placeholders) {
        return render(input, placeholders, Map.of());
    }

    /** Parses MiniMessage text, filling in the placeholders; {@code tags} adds further tags. */
    public static @NotNull Component parse(@NotNull String input, @NotNull Map<String, String> placeholders,
                                           @NotNull TagResolver... tags) {
        return render(input, placeholders, Map.of(), tags);
    }

    /** As {@link #parse(String, Map)}, without the italics item text gets by default. */
    public static @NotNull Component parseItem(@NotNull String input, @NotNull Map<String, String> placeholders) {
        return noItalics(parse(input, placeholders));
    }

    /** As {@link #parse(String, Map, TagResolver...)}, without the italics item text gets by default. */
    public static @NotNull Component parseItem(@NotNull String input, @NotNull Map<String, String> placeholders,
                                               @NotNull TagResolver... tags) {
        return noItalics(parse(input, placeholders, tags));
    }

    /**
     * Item text whose placeholders may also be components: {@code components} fills in
     * {@code %key%} with a component as it is.
     */
    public static @NotNull Component parseItem(@NotNull String input, @NotNull Map<String, String> placeholders,
                                               @NotNull Map<String, ? extends ComponentLike> components) {
        return noItalics(render(input, placeholders, components));
    }

    /** Item lore, one component per line, with the placeholders filled in. */
    public static @NotNull List<Component> parseItemLore(@NotNull List<String> lines,
                                                         @NotNull Map<String, String> placeholders) {
        List<Component> lore = new ArrayList<>(lines.size());
        for (String line : lines) {
            lore.add(parseItem(line, placeholders));
        }
        return lore;
    }

    /** The text of a component without any formatting. */
    public static @NotNull String plain(@NotNull Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** MiniMessage text with its tags removed. */
    public static @NotNull String stripFormatting(@NotNull String input) {
        return MINI_MESSAGE.stripTags(input);
    }

    /**
     * Replaces each {@code %key%} by a tag of its own and resolves that tag to the value, so the
     * value is inserted after parsing and its own text is never parsed.
     */
    private static Component render(String input, Map<String, String> placeholders,
                                    Map<String, ? extends ComponentLike> components, TagResolver... tags) {
        List<TagResolver> resolvers = new ArrayList<>(placeholders.size() + components.size() + tags.length);
        String text = input;
        int index = 0;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String token = "%" + entry.getKey() + "%";
            if (text.contains(token)) {
                String tag = PLACEHOLDER_TAG + index++;
                text = text.replace(token, "<" + tag + ">");
                resolvers.add(Placeholder.unparsed(tag, entry.getValue()));
            }
        }
        for (Map.Entry<String, ? extends ComponentLike> entry : components.entrySet()) {
            String token = "%" + entry.getKey() + "%";
            if (text.contains(token)) {
                String tag = PLACEHOLDER_TAG + index++;
                text = text.replace(token, "<" + tag + ">");
                resolvers.add(Placeholder.component(tag, entry.getValue()));
            }
        }
        Collections.addAll(resolvers, tags);
        return MINI_MESSAGE.deserialize(text, TagResolver.resolver(resolvers));
    }

    private static Component noItalics(Component component) {
        return component.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
