package dev.polaroid.mail.storage;

import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.config.ServerMails;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailAction;
import dev.polaroid.mail.mail.MailLogger;
import dev.polaroid.mail.mail.MailRepository;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

//Clear out mail that has nothing left to do here: the dismissed beyond recovery, the claimed already drawn from the letterbox, and the unclaimed once they have waited too long. Which of them goes, and after how long, is all for the owner to say.
public final class MailPurge {

    private final MailRepository repository;
    private final MailConfig config;
    private final ServerMails serverMails;
    private final MailLogger auditLog;
    private final Logger logger;

    public MailPurge(@NotNull MailRepository repository, @NotNull MailConfig config,
            @NotNull ServerMails serverMails, @NotNull MailLogger auditLog, @NotNull Logger logger) {
        this.repository = repository;
        this.config = config;
        this.serverMails = serverMails;
        this.auditLog = auditLog;
        this.logger = logger;
    }

    public void run() {
        // One timestamp serves every cutoff in this run, so each step measures age against the
        // same moment.
        long now = System.currentTimeMillis();
        trimHistory(now);

        //Claimed mail has nothing left to give, so it goes once it is old enough.
        var claimedCutoff = config.claimedCutoff(now);
        // A null cutoff skips the step. The same rule holds for every cutoff in this class.
        if (claimedCutoff != null) {
            int removed = repository.deleteClaimedBefore(claimedCutoff);
            if (removed > 0) {
                logger.info("Removed " + removed + " already-claimed mails older than "
                        + config.claimedAfterDays() + " days.");
            }
        }

        var unclaimedCutoff = config.unclaimedCutoff(now);
        if (unclaimedCutoff != null) {
            expireUnclaimed(unclaimedCutoff, now);
        }
    }

    //Dismissed mail and the transfer log are kept only to look back on, so they are the first to go, and a dismissal counts only once it is older than the configured number of days.
    private void trimHistory(long now) {
        var dismissedCutoff = config.dismissedCutoff(now);
        if (dismissedCutoff != null) {
            int removed = repository.purgeDeletedBefore(dismissedCutoff);
            if (removed > 0) {
                logger.info("Removed " + removed + " dismissed mails older than "
                        + config.dismissedKeepDays() + " days; they are no longer recoverable.");
            }
        }

        var logCutoff = config.logCutoff(now);
        if (logCutoff != null) {
            int removed = repository.purgeLogBefore(logCutoff);
            if (removed > 0) {
                logger.info("Trimmed " + removed + " transfer log lines older than "
                        + config.logKeepDays() + " days.");
            }
        }
    }

    //Mail left too long never comes back: it is deleted, or rides home to its sender if that is what the owner has asked for.
    private void expireUnclaimed(long cutoff, long now) {
        //Logged before anything is deleted, while the mails can still be read.
        for (Mail expiring : repository.findUnclaimedBefore(cutoff)) {
            // This must choose RETURNED on exactly the test bounceBack uses to skip a mail.
            // Otherwise the audit log and the returned copies disagree.
            auditLog.record(config.returnToSender() && expiring.sender() != null && !expiring.isEmpty()
                    ? MailAction.RETURNED : MailAction.EXPIRED, expiring, null);
        }

        // bounceBack reads the same mails the delete below removes, so it has to run first. Its
        // count is the number of copies inserted.
        int returned = config.returnToSender() ? bounceBack(cutoff, now) : 0;
        int removed = repository.deleteUnclaimedBefore(cutoff);

        if (removed == 0) {
            return;
        }

        // Each returned copy stands for one removed original, so the rest were destroyed. For
        // example, 7 removed with 3 returned leaves 4 destroyed.
        int destroyed = removed - returned;
        if (returned > 0) {
            logger.info("Returned " + returned + " unclaimed mails to their senders after "
                    + config.unclaimedAfterDays() + " days.");
        }
        if (destroyed > 0) {
            //Items and money inside these mails are destroyed with them, so the console is warned.
            logger.warning("Removed " + destroyed + " UNCLAIMED mails older than " + config.unclaimedAfterDays()
                    + " days, along with the items and money inside them. Raise mail.expiration.unclaimed-after-days,"
                    + " or set it to 0, if this is not what you want.");
        }
    }

    //Sends each non-empty unclaimed mail with a known sender back to that sender as server mail.
    private int bounceBack(long cutoff, long now) {
        var returns = new ArrayList<Mail>();
        for (Mail mail : repository.findUnclaimedBefore(cutoff)) {
            if (mail.sender() == null || mail.isEmpty()) {
                continue;
            }
            // The copy goes to the original sender and is stamped with now, not with the
            // original's time. With a cutoff in the past, the delete that follows leaves it in
            // place.
            returns.add(Mail.fromServer(mail.sender(), serverMails.senderName(), returnSubject(mail),
                    mail.message(), mail.itemsData(), mail.money(), now));
        }
        // An empty batch skips the insert entirely.
        return returns.isEmpty() ? 0 : repository.insertAll(returns);
    }

    private String returnSubject(Mail mail) {
        // Only the literal %subject% token is replaced. The result is cut to the configured
        // length: with a limit of 32, a 40-character subject keeps its first 32 characters.
        String subject = config.returnSubject().replace("%subject%", mail.subject());
        int max = config.subjectMaxLength();
        return subject.length() > max ? subject.substring(0, max) : subject;
    }
}
