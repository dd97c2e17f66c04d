// Stand-in for the Bukkit API (org.bukkit.Material): the item and block types PolaroidMail and its tests use.
package org.bukkit;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Item and block types, with vanilla's stack sizes. */
public enum Material implements Keyed {
    /**
     * Only these constants exist, unlike Bukkit's full list, so getMaterial and matchMaterial give
     * null for any other name.
     */
    AIR(Kind.AIR),
    STONE(Kind.BLOCK),
    DIRT(Kind.BLOCK),
    BEDROCK(Kind.BLOCK),
    BLACK_STAINED_GLASS_PANE(Kind.BLOCK),
    CHEST(Kind.BLOCK),
    BARREL(Kind.BLOCK),
    HOPPER(Kind.BLOCK),
    BARRIER(Kind.BLOCK),
    TORCH(Kind.BLOCK),
    PLAYER_HEAD(Kind.BLOCK),
    PAPER(Kind.ITEM),
    MAP(Kind.ITEM),
    BOOK(Kind.ITEM),
    ARROW(Kind.ITEM),
    IRON_INGOT(Kind.ITEM),
    GOLD_INGOT(Kind.ITEM),
    DIAMOND(Kind.ITEM),
    EMERALD(Kind.ITEM),
    BREAD(Kind.ITEM),
    WRITTEN_BOOK(Kind.ITEM, 16),
    WRITABLE_BOOK(Kind.ITEM, 1),
    FLINT_AND_STEEL(Kind.ITEM, 1);

    /** Placeable and holdable, holdable only, or air. */
    private enum Kind { BLOCK, ITEM, AIR }

    private final Kind kind;
    private final int maxStackSize;

    Material(Kind kind) {
        this(kind, 64);
    }

    Material(Kind kind, int maxStackSize) {
        this.kind = kind;
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean isItem() {
        return kind != Kind.AIR;
    }

    /** Whether this type can be placed as a block (air counts, as in Bukkit). */
    public boolean isBlock() {
        return kind != Kind.ITEM;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public @NotNull NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /** The constant with exactly this name, or {@code null}. */
    public static @Nullable Material getMaterial(@NotNull String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    /** Lenient lookup: {@code paper}, {@code minecraft:PAPER} and {@code Black Stained Glass Pane} all match. */
    public static @Nullable Material matchMaterial(@NotNull String name) {
        String filtered = name.trim();
        if (filtered.regionMatches(true, 0, NamespacedKey.MINECRAFT + ':', 0, NamespacedKey.MINECRAFT.length() + 1)) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return getMaterial(filtered);
    }
}
