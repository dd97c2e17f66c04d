/*
 * Runs console sessions over a temporary folder and then reads the resulting database rows over
 * JDBC. Storage settings are usually written in one session and take effect at the next start,
 * which is why most tests open several consoles in a row. The log helper renders mail_log rows for
 * both SQLite and MySQL, so the same expected lines check either backend. shows asserts that a
 * single output line is present and prints the whole output when it fails.
 */
package dev.polaroid.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.polaroid.mail.hook.WebhookReceiver;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailAction;
import dev.polaroid.mail.mail.MailLog;
import dev.polaroid.mail.storage.Database;
import dev.polaroid.mail.storage.ItemCodec;
import dev.polaroid.mail.storage.SqliteMailRepository;
import dev.polaroid.mail.storage.TestDatabases;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs E1-E5: where mail is stored, MySQL, expiry, the mail log and the Discord webhook. */
class StorageTest {

    /**
     * One day in milliseconds, used to backdate creation, claim and delete times.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /** Steve writes Alex a letter with his diamond through the compose menu and dialog. */
    private static final String[] STEVE_WRITES_ALEX = {"give Steve DIAMOND 1", "Steve: /mail", "click Steve 48",
        "click Steve 72 shift", "click Steve 40", "press Steve Send recipient=alex subject=Hi message=Hello"};

    @TempDir
    Path folder;

    @Test
    void storesInDataAndMovesAnOldMailDbThere() throws Exception {
        // The plugin's data folder inside the server folder.
        Path plugin = folder.resolve("plugins/PolaroidMail");
        try (Console console = Console.start(folder)) {
            console.run("join Steve");
            // The first join is expected to create the default SQLite file under data.
            assertTrue(Files.exists(plugin.resolve("data/mail.db")));
            // Both edits apply at the next start: a new database file name, and no welcome letter
            // for new joins.
            console.set("data.yml", "sqlite.file", "letters.db");
            console.set("config.yml", "welcome-mail.enabled", false);
        }
        // Recreates the older layout, with the database and its WAL and SHM companions at the
        // plugin root; because welcome mail is now off, the Welcome! letter seen later can only
        // come from the moved file.
        Files.move(plugin.resolve("data/mail.db"), plugin.resolve("mail.db"));
        Files.writeString(plugin.resolve("mail.db-wal"), "");
        Files.writeString(plugin.resolve("mail.db-shm"), "");
        try (Console console = Console.start(folder)) {
            assertTrue(console.startup().contains("[PolaroidMail] INFO: Moved the mail database to data/letters.db"),
                    String.join("\n", console.startup()));
            List<String> out = console.run("join Steve", "Steve: /mail", "view Steve");
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[view Steve] 0: PAPER x1 \"Welcome!\"")), String.join("\n", out));
        }
        // All three files are expected under data with the new name, and none under the old name
        // at the root.
        for (String file : new String[]{"letters.db", "letters.db-wal", "letters.db-shm"}) {
            assertTrue(Files.exists(plugin.resolve("data").resolve(file)), file);
            assertFalse(Files.exists(plugin.resolve(file.replace("letters", "mail"))), file);
        }
    }

    @Test
    void runsOnMySql() throws Exception {
        // Connection settings with host, port, database, username and password keys; the map is
        // also written as a whole into data.yml.
        Map<String, Object> mysql = TestDatabases.mysql();
        String url = "jdbc:mysql://" + mysql.get("host") + ":" + mysql.get("port") + "/" + mysql.get("database");
        // An older database: a mails table without the later columns, holding yesterday's letter.
        try (Connection connection = DriverManager.getConnection(url, (String) mysql.get("username"), (String) mysql.get("password"));
                Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE mails (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, recipient_uuid VARCHAR(36) NOT NULL,"
                    + " sender_uuid TEXT, sender_name TEXT, anonymous TINYINT(1) NOT NULL DEFAULT 0, is_admin_mail TINYINT(1) NOT NULL"
                    + " DEFAULT 0, subject TEXT NOT NULL, message TEXT, items_data TEXT, money REAL NOT NULL DEFAULT 0,"
                    + " claimed TINYINT(1) NOT NULL DEFAULT 0, created_at BIGINT NOT NULL)");
            // Yesterday's letter for Alex's offline UUID, expected later as "Old" in slot 2 of his
            // inbox, so the next start must be able to use this older table.
            statement.execute("INSERT INTO mails (recipient_uuid, sender_name, subject, message, created_at) VALUES ('"
                    + StandInServer.offlineUuid("Alex") + "', 'Steve', 'Old', 'Hi', " + (System.currentTimeMillis() - DAY) + ")");
        }
        // Switches storage to MySQL for the following start.
        try (Console console = Console.start(folder)) {
            console.set("data.yml", "type", "mysql");
            console.set("data.yml", "mysql", mysql);
        }
        try (Console console = Console.start(folder)) {
            // Steve puts both diamonds into the compose menu and quits without sending; after he
            // rejoins, they are expected back in slot 0.
            List<String> out = console.run("join Steve", "join Alex", "give Steve DIAMOND 2", "Steve: /mail",
                    "click Steve 48", "click Steve 72 shift", "click Steve 40", "quit Steve", "join Steve", "inv Steve",
                    "quit Alex");
            shows(out, "[inv Steve] 0: DIAMOND x2 \"Diamond\"");
            // Skips the give step, because Steve already holds the two returned diamonds, so this
            // letter carries 2x Diamond.
            out = console.run(Arrays.copyOfRange(STEVE_WRITES_ALEX, 1, STEVE_WRITES_ALEX.length));
            // Alex claims the letter in slot 0, receives both diamonds and then blocks Steve.
            out.addAll(console.run("join Alex", "Alex: /mail", "view Alex", "click Alex 0", "inv Alex", "Alex: /mail block Steve"));
            // Repeated in full with a freshly given diamond, this send is expected to be refused
            // because of the block.
            out.addAll(console.run(STEVE_WRITES_ALEX));
            shows(out, "[to Steve] [Mail] Your letter to alex was sent.");
            shows(out, "[inv Alex] 0: DIAMOND x2 \"Diamond\"");
            shows(out, "[to Steve] [Mail] That player does not accept mail from you.");
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[view Alex] 2: PAPER x1 \"Old\" [From: Steve |")), String.join("\n", out));
        }
        // Only the send and the claim are expected in the log, not the returned draft or the
        // refused send.
        assertEquals(List.of("SENT Steve -> Alex: subject: Hi; items: 2x Diamond",
                "CLAIMED Alex -> Alex: subject: Hi; items: 2x Diamond"), log(url, (String) mysql.get("username"), (String) mysql.get("password")));
    }

    @Test
    void expiryReturnsRemovesAndPrunesWhatIsOld() throws Exception {
        try (Console console = Console.start(folder)) {
            // Claimed mail expires after 10 days and unclaimed mail after 20, checked every
            // minute, so the later "wait 60" covers one check.
            console.set("config.yml", "mail.expiration", Map.of("claimed-after-days", 10, "unclaimed-after-days", 20,
                    "check-interval-minutes", 1));
            console.run("/mail reload", "join Steve", "join Alex", "op Steve");
            long now = System.currentTimeMillis();
            UUID steve = StandInServer.offlineUuid("Steve");
            UUID alex = StandInServer.offlineUuid("Alex");
            // Rows are written straight into the SQLite file while the plugin runs.
            try (Database database = new Database(folder.resolve("plugins/PolaroidMail/data/mail.db"))) {
                SqliteMailRepository repository = new SqliteMailRepository(database);
                String diamond = new ItemCodec(Logger.getAnonymousLogger()).encode(new ItemStack[]{new ItemStack(Material.DIAMOND)});
                // Steve's unclaimed letter is 21 days old, past the 20-day limit, so it is
                // expected back in his inbox as "Returned: Old" from Server, with the diamond
                // listed.
                repository.insert(Mail.fromPlayer(alex, steve, "Steve", false, "Old", null, diamond, 0, now - 21 * DAY, 0));
                // A 21-day-old server notice has no player to return it to, and is expected to be
                // logged as EXPIRED.
                repository.insert(Mail.fromServer(alex, "Server", "Notice", null, diamond, 0, now - 21 * DAY));
                // Created 11 days ago and claimed now, past the 10-day limit for claimed mail.
                repository.markClaimed(repository.insert(Mail.fromServer(alex, "Server", "Claimed", "hi", null, 0, now - 11 * DAY)).id(), now);
                // Deleted 31 days ago.
                repository.delete(repository.insert(Mail.fromServer(alex, "Server", "Dismissed", "hi", null, 0, now)).id(), now - 31 * DAY);
                // A 91-day-old log entry, expected to be pruned, since it is absent from the final
                // log.
                repository.log(new MailLog(0, now - 91 * DAY, MailAction.SENT, 0, steve, "Steve", alex, "Alex", "ancient"));
            }
            List<String> out = console.run("wait 60", "Steve: /mail", "view Steve");
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[view Steve] 0: PAPER x1 \"Returned: Old\" [From: Server |")
                    && line.contains("- Diamond |")), String.join("\n", out));
            // Filtering to item lines and stripping the sender details leaves only the welcome
            // letter in Alex's admin view, so the claimed and dismissed rows are expected to be
            // gone.
            assertEquals(List.of("[view Steve] 0: PAPER x1 \"Welcome!\""), console.run("Steve: /mail admin player:Alex",
                    "view Steve").stream().filter(line -> line.matches("\\[view Steve] \\d+: (PAPER|MAP).*"))
                    .map(line -> line.replaceAll(" \\[From.*", "")).toList());
        }
        // Expiry entries have no actor, so getString returns null and the concatenation prints
        // "null".
        assertEquals(List.of("RETURNED null -> Alex: subject: Old; items: 1x Diamond", "EXPIRED null -> Alex: subject: Notice; items: 1x Diamond"),
                log("jdbc:sqlite:" + folder.resolve("plugins/PolaroidMail/data/mail.db"), null, null));
    }

    @Test
    void logsEveryActionWithActorRecipientAndSummaryUnlessSwitchedOff() throws Exception {
        // The same SQLite file that the plugin writes to.
        String url = "jdbc:sqlite:" + folder.resolve("plugins/PolaroidMail/data/mail.db");
        try (Console console = Console.start(folder)) {
            // Server mail from the console carries the welcome template, which is logged as 8x
            // Bread.
            console.run("join Steve", "join Alex", "op Steve", "/mail servermail player:Alex welcome");
            console.run(STEVE_WRITES_ALEX);
            // Alex claims and then dismisses the letter in slot 0; Steve, as admin, claims Alex's
            // slot 0 and shift-clicks slot 1 to delete it, matching the last four expected
            // entries.
            console.run("Alex: /mail", "click Alex 0", "click Alex 0", "Steve: /mail admin player:Alex", "click Steve 0",
                    "click Steve 1 shift");
            // Applies to the next start, so everything above is still logged.
            console.set("config.yml", "log.enabled", false);
        }
        List<String> expected = List.of(
                "SENT_SERVER Console -> Alex: subject: Welcome!; items: 8x Bread",
                "SENT Steve -> Alex: subject: Hi; items: 1x Diamond",
                "CLAIMED Alex -> Alex: subject: Hi; items: 1x Diamond",
                "DISMISSED Alex -> Alex: subject: Hi; items: 1x Diamond",
                "ADMIN_CLAIMED Steve -> Alex: subject: Hi; items: 1x Diamond",
                "ADMIN_DELETED Steve -> Alex: subject: Welcome!; items: 8x Bread");
        assertEquals(expected, log(url, null, null));
        // With logging off, this server mail must leave the log unchanged.
        try (Console console = Console.start(folder)) {
            console.run("join Alex", "/mail servermail player:Alex welcome");
        }
        assertEquals(expected, log(url, null, null));
    }

    @Test
    void postsTheChosenEventsInBatchesAndLogsAFailingUrl() throws Exception {
        // A local receiver that records webhook posts; only SENT_SERVER events are selected,
        // flushed every 2 seconds.
        try (WebhookReceiver receiver = new WebhookReceiver(); Console console = Console.start(folder)) {
            console.set("config.yml", "discord", Map.of("enabled", true, "webhook-url", receiver.url(),
                    "flush-seconds", 2, "events", List.of("SENT_SERVER")));
            // Server mail goes to all three online players; Alex's claim is not a selected event.
            console.run("/mail reload", "join Steve", "join Alex", "join Bob", "/mail servermail server:online welcome",
                    "Alex: /mail", "click Alex 0");
            // Nothing is posted before the flush period passes.
            assertEquals(null, receiver.next());
            console.run("wait 2");
            // One batch is expected, with a single title counting the 3 recipients.
            String post = receiver.next();
            assertTrue(post.contains("\"📥 To\",\"value\":\"**3** players\""), post);
            assertEquals(1, post.split("\"title\"").length - 1, post);

            // An unreachable address, used to trigger the warning.
            console.set("config.yml", "discord.webhook-url", "https://127.0.0.1:1/webhook");
            // A failing post must still deliver the mail and log a warning, and nothing reaches
            // the receiver.
            List<String> out = console.run("/mail reload", "/mail servermail player:Alex welcome", "wait 2", "wait 1");
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[PolaroidMail] WARNING: Could not reach the Discord webhook")),
                    String.join("\n", out));
            shows(out, "[to Alex] [Mail] You have new mail from Server.");
            assertEquals(null, receiver.next());
        }
    }

    /**
     * On failure, the whole output is printed to show what appeared instead.
     */
    private static void shows(List<String> out, String line) {
        assertTrue(out.contains(line), String.join("\n", out));
    }

    /** The mail log, one "ACTION actor -> recipient: summary" line an entry, oldest first. */
    private static List<String> log(String url, String user, String password) throws Exception {
        // For SQLite the user and password are null; ordering by id gives insertion order, oldest
        // first.
        List<String> lines = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(url, user, password);
                ResultSet rows = connection.createStatement().executeQuery(
                        "SELECT action, actor_name, subject_name, summary FROM mail_log ORDER BY id")) {
            while (rows.next()) {
                // A null column prints as "null", as with expiry entries that have no actor.
                lines.add(rows.getString(1) + " " + rows.getString(2) + " -> " + rows.getString(3) + ": " + rows.getString(4));
            }
        }
        return lines;
    }
}
