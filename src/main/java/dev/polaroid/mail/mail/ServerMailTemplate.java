package dev.polaroid.mail.mail;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single server mail as it sits in configuration, before it becomes rows in the database.
 *
 * <p>Kept as data with no Bukkit types: the item specs stay as strings here and are
 * resolved into stacks when the mail is prepared.
 */
public record ServerMailTemplate(@NotNull String id,
                                 @NotNull String subject,
                                 @Nullable String message,
                                 double money,
                                 @NotNull List<String> items,
                                 @NotNull List<String> commands,
                                 @Nullable String mailItem,
                                 int freeSlots) {

    public boolean hasMessage() {
        // A blank or whitespace-only message does not count.
        return message != null && !message.isBlank();
    }

    /**
     * Whether the template carries anything at all; an empty mail is a config mistake and
     * should surface as a warning rather than a blank envelope in someone's box.
     */
    public boolean hasContent() {
        // Items count as specs, before resolving. Commands alone are enough, and money must be
        // above zero.
        return hasMessage() || money > 0 || !items.isEmpty() || !commands.isEmpty();
    }
}
