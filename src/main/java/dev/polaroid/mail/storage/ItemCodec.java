package dev.polaroid.mail.storage;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serializes item arrays to a single Base64 string for storage, and back.
 *
 * <p>Paper's own item serialization is used ({@code serializeItemsAsBytes}).</p>
 */
public final class ItemCodec {

    private final Logger logger;

    public ItemCodec(@NotNull Logger logger) {
        this.logger = logger;
    }

    /**
     * Serializes non-null, non-air entries of the array into one string.
     *
     * @return a Base64 string, or {@code null} when nothing is worth storing
     */
    @Nullable
    public String encode(@Nullable ItemStack[] items) {
        if (items == null) return null;

        List<ItemStack> present = new ArrayList<>(items.length);
        for (ItemStack item : items) {
            // Null and air entries are dropped, so slot positions are not kept and decode returns
            // a packed array.
            if (item != null && !item.getType().isAir()) present.add(item);
        }
        // All-empty input stores null rather than an empty payload, and decode maps null back to
        // an empty array.
        if (present.isEmpty()) return null;

        return Base64.getEncoder().encodeToString(ItemStack.serializeItemsAsBytes(present));
    }

    /**
     * Restores items from a Base64 string produced by {@link #encode}.
     *
     * @return the items, or an empty array on missing or unreadable data
     */
    @NotNull
    public ItemStack[] decode(@Nullable String base64) {
        if (base64 == null || base64.isBlank()) return new ItemStack[0];

        try {
            return ItemStack.deserializeItemsFromBytes(Base64.getDecoder().decode(base64));
        } catch (RuntimeException exception) {
            logger.log(Level.WARNING, "Could not decode mail attachments; treating them as empty.", exception);
            return new ItemStack[0];
        }
    }
}
