/*
 * Writes server-mail.yml into a temporary folder and reads it through ServerMails.find. Ids are
 * looked up in any case and come back lower-cased. A list message is joined with newlines. A
 * message that is blank or an empty list reads as null. An id missing from the file gives an empty
 * Optional.
 */
package dev.polaroid.mail.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerMailsTest {

    @TempDir
    Path folder;

    private ServerMails load(String mails) throws Exception {
        // The text is appended under "mails:". Java strips the text blocks' common margin but
        // keeps their two-space indent, which makes each entry a child of that key.
        Files.writeString(folder.resolve("server-mail.yml"), "mails:\n" + mails);
        // A bare JavaPlugin is initialised by hand with the temporary folder as its data folder,
        // so ServerMails can read the file without a running server.
        JavaPlugin plugin = new JavaPlugin() { };
        plugin.init("PolaroidMail", "1.0.0", List.of(), folder.toFile(), getClass().getClassLoader());
        return new ServerMails(plugin);
    }

    @Test
    void readsAOneLineOrAListMessage() throws Exception {
        ServerMails mails = load("""
                  One:
                    message: "Hello there"
                  list:
                    message: ["First", "Second"]
                """);
        assertEquals("Hello there", mails.find("one").orElseThrow().message());
        assertEquals("one", mails.find("ONE").orElseThrow().id());
        assertEquals("First\nSecond", mails.find("list").orElseThrow().message());
        // The entry has no subject key, so its id is expected as the subject.
        assertEquals("list", mails.find("list").orElseThrow().subject());
    }

    @Test
    void aBlankOrEmptyMessageIsNoMessage() throws Exception {
        ServerMails mails = load("""
                  blank:
                    message: "  "
                  empty:
                    message: []
                """);
        assertNull(mails.find("blank").orElseThrow().message());
        assertNull(mails.find("empty").orElseThrow().message());
        assertTrue(mails.find("missing").isEmpty());
    }
}
