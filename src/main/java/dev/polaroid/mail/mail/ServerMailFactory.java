package dev.polaroid.mail.mail;

import dev.polaroid.mail.config.ServerMails;
import dev.polaroid.mail.item.ItemManager;
import dev.polaroid.mail.item.ItemSpec;
import dev.polaroid.mail.storage.ItemCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a {@link ServerMailTemplate} into the {@link Mail} rows it describes, once per
 * recipient.
 *
 * <p>The template stores its items as spec strings; they are resolved into real stacks
 * here, and skipped with a warning when they do not resolve. The item stacks are
 * serialised once when a template is prepared and reused for every recipient.
 */
public final class ServerMailFactory {

    private final ServerMails serverMails;
    private final ItemManager items;
    private final ItemCodec codec;
    private final Logger logger;

    public ServerMailFactory(@NotNull ServerMails serverMails, @NotNull ItemManager items,
                             @NotNull ItemCodec codec, @NotNull Logger logger) {
        this.serverMails = serverMails;
        this.items = items;
        this.codec = codec;
        this.logger = logger;
    }

    /**
     * A template with its items already serialised, ready to become rows.
     */
    public record Prepared(@NotNull ServerMailTemplate template,
                           @Nullable String itemsData,
                           @Nullable String commands,
                           @NotNull String senderName) {

        /**
         * Builds the row bound for one recipient.
         */
        public @NotNull Mail mailFor(@NotNull UUID recipient, long sentAt) {
            // itemsData and commands are built once and shared by every recipient's mail. Only the
            // recipient and sentAt differ.
            return Mail.fromServer(recipient, senderName, template.subject(), template.message(),
                            itemsData, template.money(), sentAt)
                    .withCategory(template.mailItem())
                    .withCommands(commands)
                    .withFreeSlots(template.freeSlots());
        }
    }

    /**
     * Serialises a template once, or returns null when there is nothing worth sending.
     */
    public @Nullable Prepared prepare(@NotNull ServerMailTemplate template) {
        // Items are counted here as spec strings. A template whose specs all fail to resolve still
        // passes and is prepared with no stacks.
        if (!template.hasContent()) {
            logger.warning("Server mail '" + template.id() + "' has no message, money, items or commands; nothing was sent.");
            return null;
        }

        String itemsData = codec.encode(resolveItems(template));
        // Commands are joined one per line. An empty list gives null rather than an empty string.
        String commands = template.commands().isEmpty() ? null : String.join("\n", template.commands());
        return new Prepared(template, itemsData, commands, serverMails.senderName());
    }

    private ItemStack[] resolveItems(ServerMailTemplate template) {
        List<ItemStack> resolved = new ArrayList<>();

        for (String spec : template.items()) {
            // A spec that does not parse is logged and skipped, and the rest of the mail still
            // goes out.
            ItemSpec parsed = ItemSpec.parse(spec).orElse(null);
            if (parsed == null) {
                logger.warning("Skipping unreadable item in server mail '" + template.id() + "': " + spec);
                continue;
            }

            // Null means the type is unknown. That stack is skipped the same way as an unreadable
            // spec.
            ItemStack stack = items.tryResolveItem(parsed.type(), null);
            if (stack == null) {
                logger.warning("Skipping unknown item in server mail '" + template.id() + "': " + spec);
                continue;
            }

            // The spec's amount replaces whatever amount the resolved stack came with.
            stack.setAmount(parsed.amount());
            resolved.add(stack);
        }

        // Stacks keep the order of their specs, with skipped ones left out.
        return resolved.toArray(ItemStack[]::new);
    }
}
