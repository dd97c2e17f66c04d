/*
 * Runs MailPurge once on each dialect, with the cutoffs edited to 10 days for claimed mail, 20 for
 * unclaimed, 5 for dismissed and 30 for the log. For each cutoff the test stores one row a minute
 * inside it and one a minute past it. Afterwards Alex's history keeps only the inside rows, and
 * his log keeps only the inside entry. Of the outside rows, only the unclaimed player letter comes
 * back to Steve as a returned letter.
 */
package dev.polaroid.mail.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.config.ServerMails;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailAction;
import dev.polaroid.mail.mail.MailLog;
import dev.polaroid.mail.mail.MailLogger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.Host;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Each of the purge's cutoffs: a row a minute past it goes, one a minute short of it stays. */
class MailPurgeTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final UUID STEVE = UUID.randomUUID();
    private static final UUID ALEX = UUID.randomUUID();

    @TempDir
    Path folder;

    @ParameterizedTest
    @EnumSource(SqlDialect.class)
    void removesWhatIsPastEachCutoffAndReturnsUnclaimedMailToItsSender(SqlDialect dialect) throws Exception {
        Host host = Host.start(folder.resolve("plugins"), Path.of("target/classes"), List.of());
        try (Database database = TestDatabases.open(dialect, folder)) {
            Plugin plugin = Bukkit.getPluginManager().getPlugin("PolaroidMail");
            Path config = plugin.getDataFolder().toPath().resolve("config.yml");
            // The leading space keeps this text from matching the end of "unclaimed-after-days".
            Files.writeString(config, Files.readString(config)
                    .replace("unclaimed-after-days: 0", "unclaimed-after-days: 20")
                    .replace(" claimed-after-days: 0", " claimed-after-days: 10")
                    .replace("keep-dismissed-days: 30", "keep-dismissed-days: 5")
                    .replace("keep-days: 90", "keep-days: 30"));
            SqliteMailRepository repository = new SqliteMailRepository(database);
            long now = System.currentTimeMillis();
            // +MINUTE makes each row a minute younger than its cutoff ("young", kept), and -MINUTE
            // a minute older ("old", purged). For example, now - 10 days + 1 minute is 9 days 23 h
            // 59 min old.
            for (long shift : new long[]{MINUTE, -MINUTE}) {
                String age = shift > 0 ? "young" : "old";
                long claimed = repository.insert(letter("claimed " + age, now - 10 * DAY + shift)).id();
                // The claim is stamped now. For "claimed old" to go, the 10-day cutoff must be
                // measured from the letter's own timestamps, not from the claim.
                repository.markClaimed(claimed, now);
                repository.insert(letter("waiting " + age, now - 20 * DAY + shift));
                // A server mail of unclaimed age. Its old copy is expected to go without any mail
                // being returned.
                repository.insert(Mail.fromServer(ALEX, "Server", "server " + age, "hi", null, 0, now - 20 * DAY + shift));
                long dismissed = repository.insert(letter("dismissed " + age, now)).id();
                // The dismissal is stamped 5 days ago, plus or minus a minute, and is checked
                // against keep-dismissed-days 5.
                repository.delete(dismissed, now - 5 * DAY + shift);
                // A log entry of the log's age; its summary ("young" or "old") is what the end
                // checks.
                repository.log(new MailLog(0, now - 30 * DAY + shift, MailAction.SENT, 0, STEVE, "Steve", ALEX, "Alex", age));
            }

            new MailPurge(repository, new MailConfig(plugin), new ServerMails(plugin),
                    new MailLogger(plugin, repository, new ItemCodec(plugin.getLogger()), false, null),
                    plugin.getLogger()).run();

            assertEquals(List.of("claimed young", "dismissed young", "server young", "waiting young"),
                    repository.findHistory(ALEX).stream().map(Mail::subject).sorted().toList());
            Mail returned = repository.findHistory(STEVE).getFirst();
            // The old waiting letter must come back to Steve as admin mail titled "Returned:
            // waiting old", carrying its 5.0.
            assertEquals(List.of("Returned: waiting old", 5.0, true), List.of(returned.subject(), returned.money(),
                    returned.adminMail()));
            // Exactly one returned letter: the claimed, dismissed and server rows produce none.
            assertEquals(1, repository.findHistory(STEVE).size());
            assertEquals(List.of("young"), repository.findLog(ALEX, 10).stream().map(MailLog::summary).toList());
        } finally {
            host.stop();
        }
    }

    /**
     * Every letter goes from Steve to Alex with 5.0 in money, which is the amount a returned
     * letter must carry back.
     */
    private static Mail letter(String subject, long createdAt) {
        return Mail.fromPlayer(ALEX, STEVE, "Steve", false, subject, "hi", null, 5.0, createdAt, createdAt);
    }
}
