// Stand-in for the Paper server's item display: item stacks as one line of plain text for the console.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Plain-text descriptions of item stacks and inventories. */
public final class ItemText {

    private ItemText() {
    }

    /** {@code <TYPE> x<amount> "<plain name>"}, then {@code [<lore line> | ...]} if there is lore and
     * {@code {<page> | ...}} if it is a book with pages; or {@code empty}. */
    public static @NotNull String describe(@Nullable ItemStack item) {
        if (item == null || item.isEmpty()) {
            return "empty";
        }
        String line = item.getType().name() + " x" + item.getAmount() + " \"" + plain(item.effectiveName()) + '"';
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.lore() != null) {
            line += " [" + String.join(" | ", meta.lore().stream().map(ItemText::plain).toList()) + ']';
        }
        if (meta instanceof BookMeta book && !book.pages().isEmpty()) {
            line += " {" + String.join(" | ", book.pages().stream().map(ItemText::plain).toList()) + '}';
        }
        return line;
    }

    /** One line per filled slot: {@code <slot>: <description>}. */
    public static @NotNull List<String> describeSlots(@NotNull Inventory inventory) {
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.isEmpty()) {
                lines.add(slot + ": " + describe(item));
            }
        }
        return lines;
    }

    public static @NotNull String plain(@NotNull Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
