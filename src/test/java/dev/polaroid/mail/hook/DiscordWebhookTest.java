/*
 * Runs DiscordWebhook against a local HTTPS WebhookReceiver and checks the JSON bodies it posts
 * after shutdown. It queues 24 events: three server sends of the same mail, one claim and twenty
 * expiries. Those make 22 cards: the three sends fold into one card counting three players, the
 * claim names Steve, and each expiry has its own. The cards must arrive as three posts holding 10,
 * 10 and 1, with two events summed up in an "… and 2 more" line. No fourth request may follow.
 */
package dev.polaroid.mail.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailAction;
import dev.polaroid.mail.storage.Database;
import dev.polaroid.mail.storage.ItemCodec;
import dev.polaroid.mail.storage.SqliteMailRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How one flush folds the queued events into cards and requests. */
class DiscordWebhookTest {

    @TempDir
    Path folder;

    @Test
    void foldsOneLetterToManyIntoOneCardAndCapsTheCards() throws Exception {
        Host host = Host.start(folder.resolve("plugins"), Path.of("target/classes"), List.of());
        try (WebhookReceiver receiver = new WebhookReceiver(); Database database = new Database(folder.resolve("mail.db"))) {
            database.createSchema();
            Plugin plugin = Bukkit.getPluginManager().getPlugin("PolaroidMail");
            Path config = plugin.getDataFolder().toPath().resolve("config.yml");
            // Turns the webhook on by editing the text of the generated config.yml and points its
            // url at the receiver. MailConfig reads the edited file when the webhook is created
            // below.
            Files.writeString(config, Files.readString(config).replace("enabled: false", "enabled: true")
                    .replace("webhook-url: \"\"", "webhook-url: \"" + receiver.url() + "\""));
            SqliteMailRepository repository = new SqliteMailRepository(database);
            UUID steve = UUID.randomUUID();
            // Only Steve is known to the repository; the server sends go to fresh random ids.
            repository.rememberPlayer(steve, "Steve", 0L);
            DiscordWebhook webhook = DiscordWebhook.createOrNull(plugin, repository,
                    new ItemCodec(plugin.getLogger()), new MailConfig(plugin));

            for (int i = 0; i < 3; i++) {
                // Same sender, subject and body, each to a different random recipient. The
                // assertions expect one card reading "**3** players" and a single "Server mail
                // sent".
                webhook.post(MailAction.SENT_SERVER, Mail.fromServer(UUID.randomUUID(), "Server", "News", "hi", null, 0, 0L), null);
            }
            webhook.post(MailAction.CLAIMED, Mail.fromServer(steve, "Server", "News", "hi", null, 0, 0L), "Steve");
            for (int i = 0; i < 20; i++) {
                webhook.post(MailAction.EXPIRED, Mail.fromServer(steve, "Server", "Old " + i, null, null, 0, 0L), null);
            }
            // Bodies are read only after shutdown, so the test relies on shutdown sending whatever
            // is still queued.
            webhook.shutdown();

            List<String> posts = List.of(receiver.next(), receiver.next(), receiver.next());
            // Counts the "title" or "description" keys in each body: a body with ten of them
            // splits into 11 pieces, giving 10. Sorting largest first makes the check independent
            // of the order the posts arrive in.
            assertEquals(List.of(10, 10, 1), posts.stream().map(post -> post.split("\"title\"|\"description\"").length - 1)
                    .sorted((a, b) -> b - a).toList());
            String all = String.join("\n", posts);
            assertTrue(all.contains("\"📥 To\",\"value\":\"**3** players\""), all);
            assertTrue(all.contains("\"📥 To\",\"value\":\"Steve\""), all);
            assertTrue(all.contains("… and 2 more mail events in this window"), all);
            assertEquals(1, all.split("Server mail sent").length - 1, all);
            // One more poll waits its two seconds and must come back empty, so no extra request
            // was sent.
            assertNull(receiver.next());
        } finally {
            host.stop();
        }
    }
}
