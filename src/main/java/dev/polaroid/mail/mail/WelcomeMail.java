package dev.polaroid.mail.mail;

import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.config.ServerMails;

import java.util.UUID;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the configured welcome mail into a fresh {@link Mail} for a recipient.
 *
 * <p>The mail is looked up in server-mail.yml like any other server mail. Its items are
 * serialised once in {@link #prepare()} and reused for every recipient.
 */
public final class WelcomeMail {

    private final MailConfig config;
    private final ServerMails templates;
    private final ServerMailFactory factory;
    private final Logger logger;

    /**
     * Pre-serialised form of the configured welcome mail, rebuilt by {@link #prepare()};
     * null when disabled or when the referenced template does not exist or is empty.
     */
    private volatile ServerMailFactory.@Nullable Prepared prepared;

    public WelcomeMail(@NotNull MailConfig config, @NotNull ServerMails templates,
            @NotNull ServerMailFactory factory, @NotNull Logger logger) {
        this.config = config;
        this.templates = templates;
        this.factory = factory;
        this.logger = logger;
    }

    /**
     * Resolves the configured welcome mail again, clearing it when it is disabled or no
     * longer exists.
     */
    public void prepare() {
        // Cleared first, so a reload that disables or loses the welcome mail does not leave the
        // old one active.
        prepared = null;

        if (!config.welcomeEnabled()) return;

        String id = config.welcomeMailId();
        ServerMailTemplate template = templates.find(id).orElse(null);
        if (template == null) {
            // Warned once here rather than on every build.
            logger.warning("welcome-mail is enabled but server-mail.yml has no mail called '" + id
                    + "'; no welcome mail will be sent.");
            return;
        }

        // The factory returns null and logs its own warning for an empty template. That leaves the
        // welcome mail off.
        prepared = factory.prepare(template);
    }

    /**
     * Builds the welcome mail bound for one recipient, or null when there is none prepared.
     */
    public @Nullable Mail build(@NotNull UUID recipient, long sentAt) {
        // The volatile field is read once into a local. A concurrent prepare() clearing it between
        // the check and the use then cannot cause a null dereference.
        ServerMailFactory.Prepared ready = prepared;
        return ready == null ? null : ready.mailFor(recipient, sentAt);
    }
}
