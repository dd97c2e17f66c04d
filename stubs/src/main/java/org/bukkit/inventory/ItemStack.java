// Stand-in for the Bukkit/Paper API (org.bukkit.inventory.ItemStack): a stack of items.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.standin.StandInItemMeta;
import org.bukkit.standin.StandInSkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** A stack of items: a type, an amount and optional details, handed out and taken in as copies. */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private @Nullable StandInItemMeta meta;

    public ItemStack(@NotNull Material type) {
        this(type, 1);
    }

    public ItemStack(@NotNull Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** An air stack (Paper's empty stack). */
    public static @NotNull ItemStack empty() {
        return new ItemStack(Material.AIR, 0);
    }

    public @NotNull Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** Whether this stack holds nothing: air, or an amount of zero or less. */
    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the details, a {@code BookMeta} or {@code SkullMeta} for those types; {@code null} for air. */
    public @Nullable ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta != null ? meta.clone() : StandInItemMeta.forMaterial(type);
    }

    /** Replaces the details with a copy of the given ones; {@code null} clears them. */
    public boolean setItemMeta(@Nullable ItemMeta itemMeta) {
        StandInItemMeta copy = itemMeta == null ? null : ((StandInItemMeta) itemMeta).clone();
        meta = copy == null || copy.isEmpty() ? null : copy;
        return true;
    }

    /** The custom name, else a written book's title, else the type's English name such as {@code Iron Ingot}. */
    public @NotNull Component effectiveName() {
        if (meta != null && meta.hasDisplayName()) {
            return Objects.requireNonNull(meta.displayName());
        }
        if (meta instanceof BookMeta book && type == Material.WRITTEN_BOOK && book.title() != null) {
            return book.title();
        }
        if (meta instanceof StandInSkullMeta skull && skull.ownerName() != null) {
            return Component.text(skull.ownerName() + "'s Head");
        }
        StringBuilder name = new StringBuilder();
        for (String word : type.name().toLowerCase(Locale.ROOT).split("_")) {
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.text(name.toString());
    }

    /** Whether the other stack is of the same type with the same details, whatever the amounts. */
    public boolean isSimilar(@Nullable ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public @NotNull ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack that && amount == that.amount && isSimilar(that);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta != null ? ", " + meta : "") + '}';
    }

    /** The byte form of several stacks, in order: YAML text of each one's type, amount and details. */
    public static byte @NotNull [] serializeItemsAsBytes(@NotNull Collection<ItemStack> items) {
        List<Map<String, Object>> stacks = new ArrayList<>();
        for (ItemStack item : items) {
            Map<String, Object> stack = new LinkedHashMap<>();
            stack.put("type", item.type.name());
            stack.put("amount", item.amount);
            if (item.meta != null) {
                stack.put("meta", item.meta.toMap());
            }
            stacks.add(stack);
        }
        return new Yaml().dump(stacks).getBytes(StandardCharsets.UTF_8);
    }

    /** The stacks of a byte form made by {@link #serializeItemsAsBytes}; a runtime exception if it is not one. */
    public static @NotNull ItemStack @NotNull [] deserializeItemsFromBytes(byte @NotNull [] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8);
        List<?> stacks = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        ItemStack[] items = new ItemStack[stacks.size()];
        for (int i = 0; i < items.length; i++) {
            Map<?, ?> stack = (Map<?, ?>) stacks.get(i);
            items[i] = new ItemStack(Material.valueOf((String) stack.get("type")), (Integer) stack.get("amount"));
            if (stack.get("meta") instanceof Map<?, ?> details) {
                items[i].meta = StandInItemMeta.forMaterial(items[i].type);
                items[i].meta.read(details);
            }
        }
        return items;
    }
}
