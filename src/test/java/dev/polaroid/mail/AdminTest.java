/*
 * Runs the mail plugin through a Console started in JUnit's temporary folder, feeding it the lines
 * a server owner types (joins, commands, clicks, dialog presses) and checking what they print.
 * expect and absent search each run's output by substring, and a few checks compare positions or
 * whole lists. A file changed with Console.set only takes effect after /mail reload or a restart,
 * so every test that edits a file does one of the two before relying on it.
 */
package dev.polaroid.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server mail and administration (jobs B1-B7), run as a server owner runs them. */
class AdminTest {

    /**
     * JUnit injects a new empty directory for each test, so no plugin file or database from an
     * earlier test carries over.
     */
    @TempDir
    Path folder;

    /** Fails unless every part is found in some printed line. */
    private static void expect(List<String> out, String... parts) {
        // A part passes if any single line holds it; different parts may match different lines, in
        // any order.
        for (String part : parts) {
            assertTrue(out.stream().anyMatch(line -> line.contains(part)), part + " not in:\n" + String.join("\n", out));
        }
    }

    private static void absent(List<String> out, String part) {
        assertFalse(String.join("\n", out).contains(part), part + " in:\n" + String.join("\n", out));
    }

    /**
     * server:online reaches the two players online, Steve and Alex. server:all also counts Bob,
     * who is known but offline, giving three. player:Bob gets the same reply as an ordinary
     * letter, and server:everyone is no audience, so only the usage line is printed.
     */
    @Test
    void servermailComposesForOnlineEveryoneOrOnePlayer() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve", "join Alex", "join Bob", "op Steve", "quit Bob");
            // The servermail command opens the compose chest directly: shift-clicking slot 72
            // moves the diamonds in, and slot 40 opens the dialog, which for an audience has no
            // recipient or anonymous field.
            List<String> out = console.run("Steve: /mail servermail server:online", "give Steve DIAMOND 3",
                    "click Steve 72 shift", "click Steve 40", "dialog Steve");
            expect(out, "title: Server mail to everyone online", "input subject", "input message");
            absent(out, "input recipient");
            absent(out, "input anonymous");
            out = console.run("press Steve Send subject=Hello message=Hi", "Alex: /mail", "view Alex",
                    "Steve: /mail servermail server:all", "click Steve 40", "press Steve Send subject=All message=Hi",
                    "Steve: /mail servermail player:Bob", "click Steve 40", "press Steve Send subject=One message=Hi",
                    "Steve: /mail servermail server:everyone");
            expect(out, "[to Steve] [Mail] Server mail sent to 2 players.", "[view Alex] 0: PAPER x1 \"Hello\" [From: Server",
                    "Diamond x3", "Server mail sent to 3 players.", "Your letter to Bob was sent.",
                    "[to Steve] [Mail] Usage: /mail servermail");
            // Bob was offline during the online-only send, so only the letters for everyone and
            // for him alone wait for him.
            out = console.run("join Bob", "Bob: /mail", "view Bob");
            expect(out, "\"One\"", "\"All\"");
            absent(out, "\"Hello\"");
        }
    }

    /**
     * A template added to server-mail.yml is sent by id from the console, once to Steve alone and
     * once to everyone. Claiming it hands over every part: the diamonds, the custom ruby, the
     * letter, the money and the command with %player% filled in.
     */
    @Test
    void savedTemplateIsSentFromTheConsoleAndClaimedWithEveryPart() throws Exception {
        try (Console console = Console.start(folder)) {
            // free-slots 36 asks for the whole main inventory to be empty, so once the first claim
            // has filled four slots, the second copy is refused as four short.
            console.set("server-mail.yml", "mails.gift", Map.of("subject", "A gift",
                    "message", List.of("Line one", "Line two"), "items", List.of("DIAMOND:2", "nexo:ruby:1"),
                    "money", 50, "commands", List.of("mail give-mailbox %player%"), "free-slots", 36, "mail-item", "gift"));
            console.set("server-mail.yml", "mails.empty", Map.of("subject", "Nothing"));
            console.set("items.yml", "inbox-entry.pending-gift", Map.of("item", "CHEST", "name", "%subject%"));
            // define registers a custom ruby item made from an emerald, so nexo:ruby in the
            // template resolves; the reload loads the edited files.
            List<String> out = console.run("define Nexo ruby EMERALD", "join Steve", "/mail reload",
                    "/mail servermail player:Steve gift", "/mail servermail server:all gift", "Steve: /mail", "view Steve");
            expect(out, "[console] [Mail] Server mail 'gift' sent to 1 players.",
                    "[view Steve] 0: CHEST x1 \"A gift\" [From: Server", "- Diamond x2 | - ruby | - A letter | - $50.00");
            out = console.run("click Steve 0", "inv Steve", "balance Steve", "Steve: /mail", "click Steve 1");
            expect(out, "Gave a mailbox to Steve.", "[inv Steve] 0: DIAMOND x2", "[inv Steve] 1: EMERALD x1 \"ruby\"",
                    "[balance Steve] 50.0", "[to Steve] [Mail] You need 4 more free inventory slots.");
            out = console.run("/mail servermail server:all nosuch", "/mail servermail server:all empty",
                    "quit Steve", "/mail servermail server:online gift");
            expect(out, "There is no server mail called 'nosuch'.", "Server mail 'empty' has nothing to send.",
                    "[console] [Mail] Nobody received the mail.");
        }
    }

    /**
     * Only an op can use /mail open, and the target must be online. For Alex, who is not op, the
     * server's unknown-command reply keeps the subcommand hidden.
     */
    @Test
    void openShowsAnOnlinePlayersInbox() throws Exception {
        try (Console console = Console.start(folder)) {
            List<String> out = console.run("join Steve", "join Alex", "op Steve", "Steve: /mail open Alex", "view Alex",
                    "Steve: /mail open Ghost", "Alex: /mail open Steve");
            expect(out, "[to Steve] [Mail] Opened the inbox of Alex.", "[view Alex] title: Mail",
                    "[to Steve] [Mail] Ghost is not online.", "[to Alex] Unknown or incomplete command: mail open Steve");
        }
    }

    /**
     * Alex's first click on slot 1 claims the welcome letter, and the second click dismisses it;
     * the admin view still lists it as deleted.
     */
    @Test
    void inspectListsEveryLetterCopiesAndErases() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve", "join Alex", "join Bob", "op Steve", "money Bob 100",
                    "Bob: /mail", "click Bob 48", "give Bob DIAMOND 2", "click Bob 72 shift", "click Bob 40",
                    "press Bob Send recipient=Alex subject=Secret message=Boo money=10 anonymous=true",
                    "Alex: /mail", "click Alex 1", "click Alex 1");
            // Clicking slot 0 copies the letter's stacks and money to the admin; shift-clicking
            // slot 1 erases that letter and rebuilds the view.
            List<String> out = console.run("Steve: /mail admin player:Alex", "view Steve", "click Steve 0", "inv Steve",
                    "balance Steve", "click Steve 1 shift", "view Steve");
            expect(out, "[view Steve] 0: PAPER x1 \"Secret\" [From: Anonymous (Bob) | To: Alex",
                    "[view Steve] 1: MAP x1 \"Welcome!\" [From: Server | To: Alex", "State: deleted",
                    "Copied 1 stacks from a letter of Alex.", "[inv Steve] 0: DIAMOND x2", "[balance Steve] 10.0",
                    "Deleted a letter of Alex.");
            assertTrue(out.indexOf("[to Steve] [Mail] Deleted a letter of Alex.") < out.lastIndexOf("[view Steve] title: Alex"));
            // Only the lines of the last view are searched. Dismissed letters stay listed, so the
            // missing Welcome! shows that the shift-click erased the row rather than dismissing
            // it.
            absent(out.subList(out.lastIndexOf("[view Steve] title: Alex"), out.size()), "Welcome!");
            out = console.run("Steve: /mail admin global", "view Steve", "Steve: /mail admin nonsense", "Alex: /mail admin global");
            expect(out, "[view Steve] title: All mail", "To: Bob", "To: Steve", "Usage: /mail admin global|player:<name>",
                    "[to Alex] Unknown or incomplete command: mail admin global");
        }
    }

    /**
     * Edited messages, cooldown and templates take effect without a restart: the same send is run
     * twice, and the second run hits the new 60-second cooldown.
     */
    @Test
    void reloadPutsEditedFilesInForce() throws Exception {
        try (Console console = Console.start(folder)) {
            console.set("messages.yml", "success.reloaded", "Fresh config!");
            console.set("config.yml", "mail.cooldown-seconds", 60);
            console.set("server-mail.yml", "mails.news", Map.of("subject", "News", "message", "Hot"));
            String[] send = {"Alex: /mail", "click Alex 48", "click Alex 40", "press Alex Send recipient=Steve subject=a message=b"};
            console.run("join Steve", "join Alex");
            List<String> out = console.run("/mail reload", "/mail servermail player:Alex news");
            out.addAll(console.run(send));
            out.addAll(console.run(send));
            expect(out, "[console] Fresh config!", "Server mail 'news' sent to 1 players.", "[to Alex] [Mail] Your letter to Steve was sent.",
                    "[to Alex] [Mail] Wait 60 seconds before sending another letter.");
        }
    }

    /**
     * Aliases are read at startup: post opens /mail, and papi is skipped because another plugin
     * already answers to it. Adding letters and reloading registers it while the server runs.
     */
    @Test
    void aliasesRunMailAndLeaveOtherCommandsAlone() throws Exception {
        // This first server only writes the alias list and stops, so the second start reads the
        // aliases while starting up.
        Console first = Console.start(folder);
        first.set("config.yml", "command.aliases", List.of("post", "papi"));
        first.close();
        try (Console console = Console.start(folder)) {
            List<String> out = new ArrayList<>(console.startup());
            out.addAll(console.run("join Steve", "Steve: /post", "view Steve", "Steve: /papi", "Steve: /letters"));
            expect(out, "WARNING: Skipping alias 'papi': another command already answers to it.",
                    "[view Steve] title: Mail", "[to Steve] PlaceholderAPI", "Unknown or incomplete command: letters");
            console.set("config.yml", "command.aliases", List.of("post", "papi", "letters"));
            out = console.run("/mail reload", "close Steve", "Steve: /letters", "view Steve");
            expect(out, "Registered new command aliases: letters", "[view Steve] title: Mail");
            // post was registered at startup, so nothing about the reload mentions it again.
            absent(out, "'post'");
        }
    }

    /**
     * Completions are compared as whole lists: online names, both audiences after server:, the
     * template id after an audience, and player: with each online name. For Alex, who is not op, a
     * bare s completes to nothing.
     */
    @Test
    void tabSuggestsNamesAudiencesAndTemplateIds() throws Exception {
        try (Console console = Console.start(folder)) {
            List<String> out = console.run("join Steve", "join Alex", "op Steve", "tab Steve: /mail open A",
                    "tab Steve: /mail give-mailbox A", "tab Steve: /mail servermail server:", "tab Steve: /mail servermail player:A",
                    "tab Steve: /mail servermail server:all w", "tab Steve: /mail admin p", "tab Steve: /mail admin g");
            assertEquals(List.of("[tab] Alex", "[tab] Alex", "[tab] server:all, server:online", "[tab] player:Alex",
                    "[tab] welcome", "[tab] player:, player:Alex, player:Steve", "[tab] global"), out);
            assertEquals(List.of("[tab] Steve", "[tab] "), console.run("tab Alex: /mail block S", "tab Alex: /mail s"));
        }
    }
}
