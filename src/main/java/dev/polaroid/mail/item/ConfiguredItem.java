package dev.polaroid.mail.item;

import dev.polaroid.mail.util.Text;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item described declaratively by a menu definition: a type and amount plus
 * optional presentation details (name, lore, glow, custom model data, item model,
 * flags, hidden tooltip).
 */
public record ConfiguredItem(@NotNull TypeId type,
                             int amount,
                             @Nullable String name,
                             @Nullable List<String> lore,
                             @Nullable Boolean glow,
                             @Nullable Integer customModelData,
                             @Nullable NamespacedKey itemModel,
                             @NotNull Set<ItemFlag> flags,
                             boolean hideTooltip) {

    private static final String DEFAULT_TYPE = "STONE";

    /** Reads an item from a section; {@code fallback} is used when no type is set. */
    public static @NotNull ConfiguredItem from(@Nullable ConfigurationSection section, @NotNull String fallback) {
        if (section == null) {
            // With no section there are no presentation overrides and the fallback is used as the
            // type.
            return new ConfiguredItem(TypeId.fromString(fallback), 1, null, null, null, null, null, Set.of(), false);
        }

        // "item" wins over "material", and the fallback is used when both are blank. If all three
        // are blank, the type is STONE.
        String raw = firstNonBlank(section.getString("item"), section.getString("material"), fallback);
        // An amount of zero or below becomes 1, so "amount: 0" still shows one item.
        return new ConfiguredItem(
            TypeId.fromString(raw),
            Math.max(1, section.getInt("amount", 1)),
            section.getString("name"),
            section.isList("lore") ? section.getStringList("lore") : null,
            section.contains("glow") ? section.getBoolean("glow") : null,
            section.contains("custom-model-data") ? section.getInt("custom-model-data") : null,
            readKey(section.getString("item-model")),
            readFlags(section.getStringList("flags")),
            section.getBoolean("hide-tooltip", false));
    }

    /** An item displayed as-is, with no presentation overrides. */
    public static @NotNull ConfiguredItem of(@NotNull String raw) {
        return new ConfiguredItem(TypeId.fromString(raw), 1, null, null, null, null, null, Set.of(), false);
    }

    /**
     * A cosmetic icon: same item resolution as {@link #of(String)}, but with its
     * tooltip hidden.
     */
    public static @NotNull ConfiguredItem filler(@NotNull String raw) {
        return new ConfiguredItem(TypeId.fromString(raw), 1, null, null, null, null, null, Set.of(), true);
    }

    /**
     * Builds the display item for a viewer.
     *
     * @param placeholders resolved against the item's name and lore
     */
    public @NotNull ItemStack build(@NotNull ItemManager items, @Nullable Player viewer,
                                    @NotNull Map<String, String> placeholders) {
        // resolveItem never returns null. An unresolvable type shows as a barrier, so the
        // overrides below still apply to it.
        ItemStack stack = items.resolveItem(type, amount, viewer);
        ItemMeta meta = stack.getItemMeta();
        // Without meta the stack is returned unstyled, and every override is silently dropped.
        if (meta == null) {
            return stack;
        }

        if (name != null) {
            meta.displayName(Text.parseItem(name, placeholders));
        }
        if (lore != null) {
            meta.lore(Text.parseItemLore(lore, placeholders));
        }
        // glow is a Boolean so that "unset" keeps the item's own glint, while an explicit false
        // suppresses it.
        if (glow != null) {
            meta.setEnchantmentGlintOverride(glow);
        }
        if (customModelData != null) {
            applyCustomModelData(meta, customModelData);
        }
        if (itemModel != null) {
            meta.setItemModel(itemModel);
        }
        if (hideTooltip) {
            meta.setHideTooltip(true);
        }
        if (!flags.isEmpty()) {
            meta.addItemFlags(flags.toArray(ItemFlag[]::new));
        }

        // The meta obtained above is a copy, so none of the changes reach the stack until it is
        // written back here.
        stack.setItemMeta(meta);
        return stack;
    }

    /** Builds the display item with no placeholders resolved. */
    public @NotNull ItemStack build(@NotNull ItemManager items, @Nullable Player viewer) {
        return build(items, viewer, Map.of());
    }

    private static void applyCustomModelData(ItemMeta meta, int value) {
        meta.setCustomModelData(value);
    }

    private static @Nullable NamespacedKey readKey(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // NamespacedKey.fromString returns null for text it cannot parse, and a key without a
        // namespace gets minecraft. Lowercasing first lets "Foo:Bar" become foo:bar instead of
        // being rejected.
        return NamespacedKey.fromString(raw.trim().toLowerCase(Locale.ROOT));
    }

    /** Slot of a section, or {@code -1} when absent. */
    public static int slotOf(@Nullable ConfigurationSection section) {
        return section == null ? -1 : section.getInt("slot", -1);
    }

    /**
     * Every slot a section occupies: {@code slots} for a list, otherwise
     * {@code slot} for a single one.
     */
    public static @NotNull List<Integer> slotsOf(@Nullable ConfigurationSection section) {
        if (section == null) {
            return List.of();
        }
        if (section.isList("slots")) {
            // When a "slots" list is present, any single "slot" value is ignored.
            return new ArrayList<>(section.getIntegerList("slots"));
        }
        int slot = section.getInt("slot", -1);
        // A negative slot counts as absent, matching the -1 default.
        return slot < 0 ? List.of() : List.of(slot);
    }

    private static Set<ItemFlag> readFlags(List<String> raw) {
        // An empty list yields an immutable set. Otherwise an EnumSet is built.
        if (raw.isEmpty()) {
            return Set.of();
        }
        Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        for (String value : raw) {
            try {
                // Flag names are case-insensitive, so "hide_attributes" becomes HIDE_ATTRIBUTES.
                flags.add(ItemFlag.valueOf(value.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                /* Unknown flags are skipped. */
            }
        }
        return flags;
    }

    private static String firstNonBlank(@Nullable String... values) {
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                return value;
            }
        }
        // This is the last resort when every candidate is null or blank.
        return DEFAULT_TYPE;
    }
}
