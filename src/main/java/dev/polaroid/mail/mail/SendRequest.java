package dev.polaroid.mail.mail;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Everything needed to put a mail into someone's box.
 *
 * <p>{@code sender} is {@code null} for a server mail. {@code dispatchedBy} names whoever
 * actually dispatched the mail.
 */
public record SendRequest(@NotNull UUID recipient,
                          @Nullable UUID sender,
                          @NotNull String senderName,
                          boolean anonymous,
                          boolean adminMail,
                          @NotNull String subject,
                          @Nullable String message,
                          @Nullable ItemStack @Nullable[] items,
                          double money,
                          @Nullable String dispatchedBy) {

    /**
     * Whether this mail was sent by the server rather than a player.
     */
    public boolean isServerMail() {
        // Only a null sender makes this server mail. The sender name and adminMail do not affect
        // it.
        return sender == null;
    }

    /**
     * Whether there is any text worth storing.
     */
    public boolean hasMessage() {
        // A blank or whitespace-only message counts as no message.
        return message != null && !message.isBlank();
    }

    /**
     * Whether anything non-air was attached, because a box full of air is still an empty box.
     */
    public boolean hasItems() {
        if (items == null) return false;
        for (ItemStack item : items) {
            // Null slots and air stacks are skipped, so an array holding only these counts as no
            // items.
            if (item != null && !item.getType().isAir()) return true;
        }
        return false;
    }

    /**
     * Whether a message, items or money are present.
     */
    public boolean hasContent() {
        // Money counts only when it is above zero. Zero or negative money adds no content.
        return hasMessage() || hasItems() || money > 0;
    }

    public @NotNull UUID recipient() {
        return recipient;
    }

    public @Nullable UUID sender() {
        return sender;
    }

    public @NotNull String senderName() {
        return senderName;
    }

    public @NotNull String subject() {
        return subject;
    }

    public @Nullable String message() {
        return message;
    }

    public @Nullable ItemStack @Nullable[] items() {
        return items;
    }

    public @Nullable String dispatchedBy() {
        return dispatchedBy;
    }
}
