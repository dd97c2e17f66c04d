/*
 * Drives letters between players through Console lines, and calls the validator, cooldowns, group
 * values and the SQLite repository directly. Console output is checked either whole or narrowed by
 * to, which keeps only the mail messages one player received. In the inbox, slot 48 opens the
 * compose chest, 49 claims everything, 50 clears receipts, and 45 and 53 turn pages. In the
 * compose chest, shift-clicks from slot 72 onward move hotbar stacks in, and slot 40 opens the
 * send dialog.
 */
package dev.polaroid.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.polaroid.mail.config.GroupValues;
import dev.polaroid.mail.gui.MenuMarker;
import dev.polaroid.mail.mail.Cooldowns;
import dev.polaroid.mail.mail.Mail;
import dev.polaroid.mail.mail.MailRepository;
import dev.polaroid.mail.mail.MailValidator;
import dev.polaroid.mail.mail.SendOutcome;
import dev.polaroid.mail.mail.SendRequest;
import dev.polaroid.mail.storage.Database;
import dev.polaroid.mail.storage.SqliteMailRepository;

import java.io.StringReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs A1-A10 and E6: letters between players, run through the console as a server owner runs them. */
class LettersTest {

    /** Steve writes to {@code to}: compose chest, his first two hotbar stacks, the dialog's Send. */
    private static final String[] STEVE_WRITES = {"Steve: /mail", "click Steve 48", "click Steve 72 shift",
            "click Steve 73 shift", "click Steve 40"};

    /**
     * A new folder for each test keeps every server and database apart.
     */
    @TempDir
    Path folder;

    /**
     * Keeps the lines sent to the player and cuts through the nine-character "] [Mail] " marker,
     * so "[to Steve] [Mail] Letter claimed." becomes "Letter claimed.".
     */
    private static List<String> to(List<String> out, String player) {
        return out.stream().filter(line -> line.startsWith("[to " + player + "]"))
                .map(line -> line.substring(line.indexOf("] [Mail] ") + 9)).toList();
    }

    /**
     * Joins the output with newlines, both as a failure message and to search every line at once.
     */
    private static String text(List<String> out) {
        return String.join("\n", out);
    }

    /**
     * With one row per page, nine letters fit on a page. Nine server letters plus the welcome
     * letter from joining make ten, so page 1 shows nine with only a next arrow, and page 2 shows
     * one with only a previous arrow. The console cannot open an inbox, and in BLOCK mode the
     * command is refused and no menu opens.
     */
    @Test
    void inboxShowsEntriesButtonsAndPagesAndIsRefusedFromConsoleAndInBlockMode() throws Exception {
        try (Console console = Console.start(folder)) {
            console.set("config.yml", "mail.inbox-rows-per-page", 1);
            console.run("/mail reload", "join Steve");
            for (int i = 0; i < 9; i++) {
                console.run("/mail servermail player:Steve welcome");
            }
            List<String> first = console.run("Steve: /mail", "view Steve");
            // The entry is matched at both ends because the sent time between them changes from
            // run to run.
            assertTrue(first.stream().anyMatch(line -> line.startsWith(
                    "[view Steve] 0: PAPER x1 \"Welcome!\" [From: Server | Sent: ")
                    && line.endsWith("| Expires in: Never | - Bread x8 | - A letter | Click to claim]")), text(first));
            assertEquals(9, first.stream().filter(line -> line.contains("\"Welcome!\"")).count());
            // Claim all counts all ten waiting letters, not only those on this page.
            assertTrue(first.containsAll(List.of("[view Steve] 48: WRITABLE_BOOK x1 \"Write a letter\"",
                    "[view Steve] 49: CHEST x1 \"Claim all\" [10 letters waiting]",
                    "[view Steve] 53: ARROW x1 \"Next page\" [Page 1 of 2]")), text(first));
            assertFalse(text(first).contains("45: ARROW"));
            List<String> second = console.run("click Steve 53", "view Steve");
            assertEquals(1, second.stream().filter(line -> line.contains("\"Welcome!\"")).count());
            assertTrue(second.contains("[view Steve] 45: ARROW x1 \"Previous page\" [Page 2 of 2]"), text(second));
            assertFalse(text(second).contains("53: ARROW"));

            assertEquals(List.of("[console] [Mail] Only players can do that."), console.run("/mail"));
            console.set("config.yml", "mail-mode", "BLOCK");
            List<String> blocked = console.run("close Steve", "/mail reload", "Steve: /mail", "view Steve");
            assertEquals(List.of("Your mail cannot be opened this way here."), to(blocked, "Steve"));
            assertTrue(blocked.contains("[view Steve] no menu open"));
        }
    }

    /**
     * Attachments leave Steve's inventory when they are put in the compose chest. Sending notifies
     * Alex with a message and a sound, confirms to Steve and closes the dialog.
     */
    @Test
    void letterWithAttachmentsReachesTheRecipient() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve", "join Alex", "give Steve DIAMOND 5", "give Steve TORCH 3");
            console.run(STEVE_WRITES);
            List<String> sent = console.run("inv Steve", "press Steve Send recipient=Alex subject=Hi message=See you",
                    "dialog Steve");
            assertTrue(sent.containsAll(List.of("[inv Steve] empty", "[to Alex] [Mail] You have new mail from Steve.",
                    "[sound Alex] minecraft:block.note_block.pling", "[to Steve] [Mail] Your letter to Alex was sent.",
                    "[dialog Steve] none")), text(sent));
            String entry = console.run("Alex: /mail", "view Alex").get(2);
            assertTrue(entry.startsWith("[view Alex] 0: PAPER x1 \"Hi\" [From: Steve |")
                    && entry.endsWith("| - Diamond x5 | - Torch x3 | - A letter | Click to claim]"), entry);
        }
    }

    /**
     * Closing the compose chest before sending gives the stacks back. Each later press in the one
     * open dialog corrects the previous problem, so the replies show the checks in their order,
     * and every refusal leaves the dialog open. A database that rejects the insert also refuses
     * the letter.
     */
    @Test
    void eachRefusalKeepsTheDialogAndCancelOrClosingGivesTheStacksBack() throws Exception {
        try (Console console = Console.start(folder)) {
            console.set("config.yml", "mail.blacklist", List.of("BEDROCK"));
            console.set("config.yml", "mail.message-max-length", 5);
            console.run("/mail reload", "join Steve", "join Alex", "give Steve DIAMOND 5", "give Steve BEDROCK 1");
            List<String> closed = console.run("Steve: /mail", "click Steve 48", "click Steve 72 shift",
                    "click Steve 73 shift", "close Steve", "inv Steve");
            assertTrue(closed.containsAll(List.of("[inv Steve] 0: DIAMOND x5 \"Diamond\"",
                    "[inv Steve] 1: BEDROCK x1 \"Bedrock\"")), text(closed));

            console.run(STEVE_WRITES);
            // The 33-character subject is one over the limit of 32, and "Too long" has eight
            // characters against five. The bedrock is refused only after every text check has
            // passed.
            List<String> out = console.run(
                    "press Steve Send recipient=Alex subject=\"\"",
                    "press Steve Send recipient=\"\" subject=Hi",
                    "press Steve Send recipient=Nobody subject=Hi",
                    "press Steve Send recipient=Alex subject=" + "x".repeat(33),
                    "press Steve Send recipient=Alex subject=Hi message=Too long",
                    "press Steve Send recipient=Steve subject=Hi",
                    "press Steve Send recipient=Alex subject=Hi",
                    "dialog Steve");
            assertEquals(List.of("Enter a subject.", "Enter who the letter is for.",
                    "No player called Nobody is known.",
                    "The subject is too long (at most 32 characters).",
                    "The message is too long (at most 5 characters).", "You cannot send mail to yourself.",
                    "One of those items cannot be sent by mail."), to(out, "Steve"));
            assertTrue(out.contains("[dialog Steve] button \"Send\""), text(out));

            // Lifting the blacklist and reloading lets the same open dialog get past the item
            // check to the money check.
            console.set("config.yml", "mail.blacklist", List.of());
            console.run("/mail reload");
            // Steve's balance does not cover 100, so the send fails; Cancel then closes the dialog
            // and hands both stacks back.
            List<String> poor = console.run("press Steve Send recipient=Alex subject=Hi money=100",
                    "press Steve Cancel", "dialog Steve", "inv Steve");
            assertEquals(List.of("You do not have enough money."), to(poor, "Steve"));
            assertTrue(poor.containsAll(List.of("[dialog Steve] none", "[inv Steve] 0: DIAMOND x5 \"Diamond\"",
                    "[inv Steve] 1: BEDROCK x1 \"Bedrock\"")), text(poor));

            // Money that is no number, such as infinity, is no money.
            console.run(STEVE_WRITES);
            assertEquals(List.of("Your letter to Alex was sent."),
                    to(console.run("press Steve Send recipient=Alex subject=Hi money=Infinity"), "Steve"));

            // A letter the database fails to store is refused, and the dialog stays.
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/PolaroidMail/data/mail.db"));
                    Statement statement = connection.createStatement()) {
                // The trigger aborts every insert into the mails table of the file the running
                // plugin uses, so storing the next letter fails.
                statement.execute("CREATE TRIGGER fail BEFORE INSERT ON mails BEGIN SELECT RAISE(ABORT, 'disk full'); END");
            }
            console.run(STEVE_WRITES);
            List<String> unstored = console.run("press Steve Send recipient=Alex subject=Hi message=Hi", "dialog Steve");
            assertEquals(List.of("Your letter could not be stored and was not sent."), to(unstored, "Steve"));
            assertTrue(unstored.contains("[dialog Steve] button \"Send\""), text(unstored));
        }
    }

    /**
     * Steve's balance is set to zero, and the welcome letter gains 25 money and two console
     * commands. Alex then sends him five diamonds, so two letters wait.
     */
    @Test
    void claimingHandsOverOnlyWhatFitsThenPaysAndRunsCommands() throws Exception {
        try (Console console = Console.start(folder)) {
            console.set("server-mail.yml", "mails.welcome.money", 25);
            console.set("server-mail.yml", "mails.welcome.commands",
                    List.of("mail give-mailbox %player%", "say %uuid%"));
            console.run("/mail reload", "join Steve", "join Alex", "money Steve 0", "give Alex DIAMOND 5");
            console.run("Alex: /mail", "click Alex 48", "click Alex 72 shift", "click Alex 40",
                    "press Alex Send recipient=Steve subject=Gift message=Hello");
            // 35 full stacks leave one free slot; each letter needs two (its stack and the letter).
            List<String> full = console.run("give Steve STONE 2240", "Steve: /mail", "click Steve 1", "click Steve 49",
                    "inv Steve");
            // 2240 stone is 35 stacks of 64. Both the single claim and claim all fall one slot
            // short.
            assertEquals(List.of("You need 1 more free inventory slots.", "You need 1 more free inventory slots."),
                    to(full, "Steve"));
            // Only the 35 stone stacks are listed, so nothing was handed over.
            assertEquals(35, full.stream().filter(line -> line.startsWith("[inv Steve]")).count());

            // Three free slots hold the newest letter; the other no longer fits behind it.
            List<String> some = console.run("close Steve", "click Steve 36", "click Steve -999", "click Steve 37",
                    "click Steve -999", "Steve: /mail", "click Steve 49", "inv Steve");
            // Two dropped stacks leave three free slots. The newer letter uses two (diamonds and
            // letter), which leaves one, while the welcome letter's bread and letter need two.
            assertEquals(List.of("Claimed 1 letters.", "You need 1 more free inventory slots."), to(some, "Steve"));
            assertTrue(some.containsAll(List.of("[inv Steve] 0: DIAMOND x5 \"Diamond\"",
                    "[inv Steve] 1: PAPER x1 \"Gift\" [From: Alex | Right-click to read]")), text(some));

            // A third dropped stack makes room for the welcome letter: its command gives a
            // mailbox, its money brings the balance to 25, and claim all then finds nothing left.
            List<String> rest = console.run("close Steve", "click Steve 38", "click Steve -999", "Steve: /mail",
                    "click Steve 1", "click Steve 49", "inv Steve", "balance Steve");
            // say is not a command here, so the reply echoes the whole line, showing %uuid% filled
            // in with Steve's UUID.
            assertTrue(rest.containsAll(List.of("[console] [Mail] Gave a mailbox to Steve.",
                    "[console] Unknown or incomplete command: say " + StandInServer.offlineUuid("Steve"),
                    "[to Steve] [Mail] Letter claimed.", "[to Steve] [Mail] You have no letters to claim.",
                    "[inv Steve] 2: BREAD x8 \"Bread\"", "[balance Steve] 25.0")), text(rest));
            assertTrue(text(rest).contains("PAPER x1 \"Welcome!\""), text(rest));
        }
    }

    /**
     * 3 bread plus 2176 stone (34 stacks of 64) fill 35 of 36 slots, so the claim fits only
     * because the bread merges.
     */
    @Test
    void claimRoomCountsStacksThatMergeAndTheDeclaredFreeSlots() throws Exception {
        try (Console console = Console.start(folder)) {
            // The welcome letter's bread joins the bread already held; the letter item takes the free slot.
            List<String> merged = console.run("join Steve", "give Steve BREAD 3", "give Steve STONE 2176",
                    "Steve: /mail", "click Steve 0", "inv Steve");
            assertTrue(merged.containsAll(List.of("[to Steve] [Mail] Letter claimed.",
                    "[inv Steve] 0: BREAD x11 \"Bread\"")), text(merged));

            // After the first claim every slot is full. Dropping one stack frees a single slot,
            // which leaves the new letter two short of its declared three.
            console.set("server-mail.yml", "mails.welcome.free-slots", 3);
            List<String> declared = console.run("close Steve", "/mail reload", "/mail servermail player:Steve welcome",
                    "click Steve 36", "click Steve -999", "Steve: /mail", "click Steve 0");
            assertEquals(List.of("You have new mail from Server.", "You need 2 more free inventory slots."),
                    to(declared, "Steve"));
        }
    }

    /**
     * Joining brings a welcome letter, so with the two sent there are three. Slots 0 and 1 are
     * claimed, and the repeat click on slot 0 dismisses that receipt with no message. Clear
     * receipts then removes only the receipt left, and the unclaimed letter stays.
     */
    @Test
    void receiptsGoOneByOneOrAllAtOnceAndWaitingLettersStay() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve", "/mail servermail player:Steve welcome", "/mail servermail player:Steve welcome");
            List<String> out = console.run("Steve: /mail", "click Steve 0", "click Steve 1", "click Steve 0",
                    "click Steve 50", "view Steve", "click Steve 50");
            assertEquals(List.of("Letter claimed.", "Letter claimed.", "Cleared 1 receipts.",
                    "You have no receipts to clear."), to(out, "Steve"));
            assertTrue(text(out).contains("[view Steve] 0: PAPER x1 \"Welcome!\""), text(out));
            assertFalse(text(out).contains("MAP x1"), text(out));
        }
    }

    /**
     * The claimed letter lands in hotbar slot 1, and using it opens a dialog with the title,
     * sender and text. With letter-type BOOK, the claimed letter is instead a written book holding
     * the message.
     */
    @Test
    void letterReadsInTheDialogAndAsABook() throws Exception {
        try (Console console = Console.start(folder)) {
            List<String> item = console.run("join Steve", "Steve: /mail", "click Steve 0", "close Steve",
                    "hold Steve 1", "use Steve", "dialog Steve");
            assertTrue(item.containsAll(List.of("[dialog Steve] title: Welcome!", "[dialog Steve] body: Sent by Server",
                    "[dialog Steve] body: Welcome to the server. Have a good time!")), text(item));

            console.set("config.yml", "mail.letter-type", "BOOK");
            List<String> book = console.run("/mail reload", "join Alex", "Alex: /mail", "click Alex 0", "inv Alex");
            assertTrue(book.contains(
                    "[inv Alex] 1: WRITTEN_BOOK x1 \"Welcome!\" {Welcome to the server. Have a good time!}"),
                    text(book));
        }
    }

    /**
     * Blocking answers once and then reports the existing block; blocking yourself or an unknown
     * name is refused. After unblocking, the same dialog's next press delivers the letter.
     */
    @Test
    void blockAndUnblockDecideWhoMayWrite() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve", "join Alex");
            List<String> blocking = console.run("Steve: /mail block Alex", "Steve: /mail block Alex",
                    "Steve: /mail block Steve", "Steve: /mail block Nobody", "Alex: /mail", "click Alex 48",
                    "click Alex 40", "press Alex Send recipient=Steve subject=Hi message=Hello");
            assertEquals(List.of("You no longer receive mail from Alex.", "You already block Alex.",
                    "You cannot block yourself.", "No player called Nobody is known."), to(blocking, "Steve"));
            assertEquals(List.of("That player does not accept mail from you."), to(blocking, "Alex"));

            List<String> unblocking = console.run("Steve: /mail unblock Alex", "Steve: /mail unblock Alex",
                    "press Alex Send recipient=Steve subject=Hi message=Hello");
            assertEquals(List.of("You receive mail from Alex again.", "You do not block Alex.",
                    "You have new mail from Alex."), to(unblocking, "Steve"));
        }
    }

    /**
     * Stacks left in the compose chest when Steve quits come back on his next join, once only: the
     * second rejoin finds an empty inventory.
     */
    @Test
    void attachmentsOfAnUnsentLetterComeBackOnTheNextJoin() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve", "give Steve DIAMOND 5", "give Steve TORCH 3");
            console.run(STEVE_WRITES);
            // Right after writing, the stacks sit in the compose chest, not in Steve's inventory.
            assertEquals(List.of("[inv Steve] empty"), console.run("inv Steve", "quit Steve"));
            List<String> back = console.run("join Steve", "inv Steve", "quit Steve", "join Steve", "inv Steve");
            assertEquals(List.of("[inv Steve] 0: DIAMOND x5 \"Diamond\"", "[inv Steve] 1: TORCH x3 \"Torch\"",
                    "[inv Steve] empty"), back.stream().filter(line -> line.startsWith("[inv")).toList());
        }
    }

    /**
     * The welcome letter comes on the first join only, so Steve's rejoin adds none. Bob never
     * joined and is unknown, while Steve, known but offline, can still be written to.
     */
    @Test
    void firstJoinBringsTheWelcomeLetterAndMakesThePlayerKnown() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve", "quit Steve", "join Steve", "quit Steve", "join Alex");
            List<String> out = console.run("Alex: /mail", "click Alex 48", "click Alex 40",
                    "press Alex Send recipient=Bob subject=Hi message=Hello",
                    "press Alex Send recipient=Steve subject=Hi message=Hello", "join Steve", "Steve: /mail",
                    "view Steve");
            assertEquals(List.of("No player called Bob is known.", "Your letter to Steve was sent."), to(out, "Alex"));
            assertEquals(1, out.stream().filter(line -> line.contains("\"Welcome!\"")).count(), text(out));
            assertTrue(text(out).contains("[view Steve] 0: PAPER x1 \"Hi\""), text(out));
        }
    }

    /**
     * Steve is in group vip, so he pays that group's cost of 5 (100 to 95). His anonymous letter
     * stays hidden from Alex, with no notice, until the two-second delay passes. Alex holds both
     * bypass permissions, so he sends at once and for free, and an admin still sees who sent the
     * anonymous letter.
     */
    @Test
    void sendingRulesCooldownCostDelayBypassAndAnonymity() throws Exception {
        try (Console console = Console.start(folder)) {
            console.set("config.yml", "mail.cooldown-seconds", 30);
            console.set("config.yml", "mail.delivery-delay.seconds", 2);
            console.set("config.yml", "mail.send-cost.per-group", true);
            console.set("config.yml", "mail.send-cost.groups", Map.of("default", 3, "vip", 5));
            console.run("/mail reload", "join Steve", "join Alex", "money Steve 100", "group Steve vip",
                    "money Alex 10", "perm Alex polaroidmail.bypasscost", "perm Alex polaroidmail.bypassdelay");
            console.run("Steve: /mail", "click Steve 48", "click Steve 40");
            List<String> delayed = console.run(
                    "press Steve Send recipient=Alex subject=Secret message=Hi anonymous=true",
                    "balance Steve", "Alex: /mail", "view Alex", "close Alex");
            assertTrue(delayed.contains("[balance Steve] 95.0"), text(delayed));
            assertEquals(List.of(), to(delayed, "Alex"));
            assertFalse(text(delayed).contains("Secret"), text(delayed));

            List<String> arrived = console.run("wait 2", "Alex: /mail", "view Alex");
            assertEquals(List.of("You have new mail from Anonymous."), to(arrived, "Alex"));
            assertTrue(text(arrived).contains("0: PAPER x1 \"Secret\" [From: Anonymous |"), text(arrived));

            List<String> again = console.run("Steve: /mail", "click Steve 48", "click Steve 40",
                    "press Steve Send recipient=Alex subject=Again message=Hi");
            // The remaining wait counts whole seconds and about two have passed, so the pattern
            // accepts 20 to 30.
            assertTrue(to(again, "Steve").get(0).matches("Wait (2\\d|30) seconds before sending another letter\\."),
                    text(again));

            List<String> bypass = console.run("close Alex", "Alex: /mail", "click Alex 48", "click Alex 40",
                    "press Alex Send recipient=Steve subject=Free message=Hi", "balance Alex");
            assertTrue(bypass.containsAll(List.of("[to Steve] [Mail] You have new mail from Alex.",
                    "[balance Alex] 10.0")), text(bypass));

            List<String> admin = console.run("op Steve", "Steve: /mail admin player:Alex", "view Steve");
            assertTrue(text(admin).contains("\"Secret\" [From: Anonymous (Steve) | To: Alex"), text(admin));
        }
    }

    /**
     * Clicking the buttons of the inbox and the compose chest in every way never leaves an item in
     * Steve's inventory.
     */
    @Test
    void menuItemsNeverStayInAnInventory() throws Exception {
        try (Console console = Console.start(folder)) {
            List<String> clicks = console.run("join Steve", "Steve: /mail", "click Steve 45", "click Steve 46 shift",
                    "click Steve 47 right", "click Steve 50 shift", "inv Steve", "click Steve 48", "click Steve 0",
                    "click Steve 1 shift", "click Steve 44 right", "inv Steve");
            assertEquals(List.of("[inv Steve] empty", "[inv Steve] empty"),
                    clicks.stream().filter(line -> line.startsWith("[inv")).toList());

            MenuMarker marker = new MenuMarker(Bukkit.getPluginManager().getPlugin("PolaroidMail"));
            console.run("close Steve", "Steve: /mail");
            // The marked stack goes straight into the inventory, outside any menu click, and is
            // still gone once the menu closes.
            Bukkit.getPlayerExact("Steve").getInventory().addItem(marker.mark(new ItemStack(Material.STONE)));
            assertTrue(console.run("close Steve", "inv Steve").contains("[inv Steve] empty"));
        }
    }

    /**
     * Each step fixes the one before it, so the outcomes follow the validator's order: cooldown,
     * subject present, subject length, message length, known recipient, not oneself, something to
     * send, then money. Limits(5, 5) caps the subject and the message at five characters. Going by
     * the steps, the three Context flags mean a known recipient, an available economy and enough
     * funds, and the number is the cooldown seconds left.
     */
    @Test
    void validatorRefusesInItsFixedOrder() {
        UUID steve = UUID.randomUUID();
        UUID alex = UUID.randomUUID();
        MailValidator.Limits limits = new MailValidator.Limits(5, 5);
        record Step(UUID to, String subject, String message, double money, MailValidator.Context context) {}
        // "  Hi  " passes the five-character subject limit, so the spaces around it are not
        // counted.
        List<Step> steps = List.of(
                new Step(steve, " ", "far too long", -1, new MailValidator.Context(false, false, false, 3)),
                new Step(steve, " ", "far too long", -1, new MailValidator.Context(false, false, false, 0)),
                new Step(steve, "Subject", "far too long", -1, new MailValidator.Context(false, false, false, 0)),
                new Step(steve, "  Hi  ", "far too long", -1, new MailValidator.Context(false, false, false, 0)),
                new Step(steve, "Hi", null, -1, new MailValidator.Context(false, false, false, 0)),
                new Step(steve, "Hi", null, -1, new MailValidator.Context(true, false, false, 0)),
                new Step(alex, "Hi", null, -1, new MailValidator.Context(true, false, false, 0)),
                new Step(alex, "Hi", "Hey", -1, new MailValidator.Context(true, false, false, 0)),
                new Step(alex, "Hi", "Hey", 5, new MailValidator.Context(true, false, false, 0)),
                new Step(alex, "Hi", "Hey", 5, new MailValidator.Context(true, true, false, 0)),
                new Step(alex, "Hi", "Hey", 5, new MailValidator.Context(true, true, true, 0)));
        List<Optional<SendOutcome>> outcomes = steps.stream().map(step -> MailValidator.validate(new SendRequest(
                step.to(), steve, "Steve", false, false, step.subject(), step.message(), null, step.money(), null),
                limits, step.context())).toList();
        assertEquals(List.of(Optional.of(SendOutcome.ON_COOLDOWN), Optional.of(SendOutcome.SUBJECT_REQUIRED),
                Optional.of(SendOutcome.SUBJECT_TOO_LONG), Optional.of(SendOutcome.MESSAGE_TOO_LONG),
                Optional.of(SendOutcome.UNKNOWN_RECIPIENT), Optional.of(SendOutcome.SELF),
                Optional.of(SendOutcome.EMPTY), Optional.of(SendOutcome.INSUFFICIENT_FUNDS),
                Optional.of(SendOutcome.ECONOMY_UNAVAILABLE), Optional.of(SendOutcome.INSUFFICIENT_FUNDS),
                Optional.empty()), outcomes);
    }

    /**
     * A wait that has just begun counts up to the whole setting: 30 gives 30, 1 gives 1, and a
     * setting of 0 never waits. clearAll forgets every mark.
     */
    @Test
    void cooldownCountsWholeSecondsUpAndEndsWithTheSetting() {
        Cooldowns cooldowns = new Cooldowns();
        UUID steve = UUID.randomUUID();
        assertEquals(0, cooldowns.remainingSeconds(steve, 30));
        cooldowns.mark(steve);
        assertEquals(List.of(30L, 1L, 0L), List.of(cooldowns.remainingSeconds(steve, 30),
                cooldowns.remainingSeconds(steve, 1), cooldowns.remainingSeconds(steve, 0)));
        cooldowns.clearAll();
        assertEquals(0, cooldowns.remainingSeconds(steve, 30));
    }

    /**
     * Groups are matched ignoring case, so VIP finds vip. An unknown or null group takes default.
     * With no default entry, with per-group off, or with no section, the flat value 1 is used.
     */
    @Test
    void groupValueFallsBackToDefaultThenToTheFlatValue() {
        var withDefault = YamlConfiguration.loadConfiguration(new StringReader("default: 3\nvip: 5\n"));
        var withoutDefault = YamlConfiguration.loadConfiguration(new StringReader("vip: 5\n"));
        GroupValues tiers = new GroupValues(1, true, "bypass", withDefault);
        assertEquals(List.of(5.0, 3.0, 3.0), List.of(tiers.valueFor("VIP"), tiers.valueFor("member"),
                tiers.valueFor(null)));
        assertEquals(1.0, new GroupValues(1, true, "bypass", withoutDefault).valueFor("member"));
        assertEquals(1.0, new GroupValues(1, false, "bypass", withDefault).valueFor("vip"));
        assertEquals(1.0, new GroupValues(1, true, "bypass", null).valueFor("vip"));
    }

    /**
     * Of three letters to Steve (one claimed, one waiting, one due a minute later), the inbox
     * holds the first two and pending holds only the waiting one. deleteClaimed dismisses just the
     * receipt. A minute later the inbox shows the late letter and the waiting one, newest first.
     */
    @Test
    void receiptsStayInTheInboxButNotAmongWaitingLettersAndOnlyTheyAreCleared() throws Exception {
        try (Database database = new Database(folder.resolve("mail.db"))) {
            database.createSchema();
            MailRepository repository = new SqliteMailRepository(database);
            UUID steve = UUID.randomUUID();
            UUID alex = UUID.randomUUID();
            long now = System.currentTimeMillis();
            for (String subject : List.of("Receipt", "Waiting", "Later")) {
                // The last argument is when the letter becomes visible. For Later it is 60 000 ms
                // ahead, so queries made at now leave it out.
                Mail mail = repository.insert(Mail.fromPlayer(steve, alex, "Alex", false, subject, "Hi", null, 0,
                        now, subject.equals("Later") ? now + 60_000 : now));
                if (subject.equals("Receipt")) {
                    repository.markClaimed(mail.id(), now);
                }
            }
            assertEquals(List.of("Waiting", "Receipt"),
                    repository.findInbox(steve, now).stream().map(Mail::subject).toList());
            assertEquals(List.of("Waiting"), repository.findPending(steve, now).stream().map(Mail::subject).toList());
            assertEquals(1, repository.deleteClaimed(steve, now));
            assertEquals(List.of("Later", "Waiting"),
                    repository.findInbox(steve, now + 60_000).stream().map(Mail::subject).toList());
        }
    }
}
