package dev.polaroid.mail.item;

import dev.polaroid.mail.config.MailConfig;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether an item may be attached to mail.
 *
 * <p>The blacklist is a list of plain ids from the configuration. An item is
 * blocked when <em>any</em> id that resolves to it appears on that list &mdash; so
 * blocking <code>STONE</code> also catches a custom item built on top of stone.</p>
 */
public final class AttachmentPolicy {

    private final ItemManager items;
    private final MailConfig config;

    public AttachmentPolicy(@NotNull ItemManager items, @NotNull MailConfig config) {
        this.items = items;
        this.config = config;
    }

    /**
     * Returns the first blocked id found in the given attachments, or {@code null}
     * when every attachment is allowed.
     */
    public @Nullable TypeId firstBlocked(@Nullable ItemStack[] attachments) {
        if (attachments == null || attachments.length == 0) {
            return null;
        }
        // The set is rebuilt from the configuration list on every call, so each check uses
        // whatever that list holds at that moment.
        Set<TypeId> blocked = blockedIds();
        // An empty blacklist returns before any resolver is asked about the attachments.
        if (blocked.isEmpty()) {
            return null;
        }

        for (ItemStack attachment : attachments) {
            // Empty slots and air are skipped, so an AIR entry on the blacklist never blocks
            // anything.
            if (attachment == null || attachment.getType().isAir()) {
                continue;
            }
            /* Consult every resolver, not only the first match: a blacklisted
               custom item must not slip through under its vanilla material, and a
               blacklisted material must not slip through under a custom id. */
            for (TypeId id : items.resolveEveryId(attachment)) {
                if (blocked.contains(id)) {
                    return id;
                }
            }
        }
        return null;
    }

    private Set<TypeId> blockedIds() {
        Set<TypeId> blocked = new HashSet<>();
        for (String raw : config.blacklist()) {
            if (raw != null && !raw.isBlank()) {
                // Entries go through TypeId.fromString, so "STONE" becomes minecraft:stone and
                // matches the vanilla id that resolveEveryId always appends.
                blocked.add(TypeId.fromString(raw));
            }
        }
        return blocked;
    }
}
