package dev.polaroid.mail.api;

import dev.polaroid.mail.config.Lang;
import dev.polaroid.mail.config.ServerMails;
import dev.polaroid.mail.item.ItemManager;
import dev.polaroid.mail.mail.MailService;
import dev.polaroid.mail.mail.ServerMailFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entry point for other plugins, reached through {@link PolaroidMailProvider#get()}.
 *
 * <p>Its main use is the code addon: a plugin that adds redeemable codes hands its
 * {@link CodeAddon} in here, and the inbox and the {@code /mail admin code} command pick it up.
 */
public interface PolaroidMailApi {

    /**
     * The code addon that is installed, or {@code null} when there is none.
     */
    @Nullable CodeAddon codeAddon();

    /**
     * Installs a code addon, replacing any earlier one; {@code null} removes it. An addon should
     * remove itself when its plugin is disabled.
     */
    void codeAddon(@Nullable CodeAddon addon);

    /** The player-visible messages. */
    @NotNull Lang lang();

    /** Turns item ids, custom items included, into item stacks. */
    @NotNull ItemManager itemManager();

    /** The server mail templates of {@code server-mail.yml}. */
    @NotNull ServerMails serverMails();

    /** Turns server mail templates into letters. */
    @NotNull ServerMailFactory serverMailFactory();

    /** Sends, claims and loads letters. */
    @NotNull MailService service();

    /** Who redeemed which code. */
    @NotNull RedemptionStore redemptions();
}
