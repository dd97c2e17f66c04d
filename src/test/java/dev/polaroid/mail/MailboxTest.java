/*
 * Checks the placeable mailbox block end to end. Each test starts a Console over a temporary
 * server folder, feeds it scripted player and admin lines, and compares the output lines it
 * returns. Config edits made with set take effect only after a "/mail reload" line or the next
 * start, so several tests set a key and then reload or restart. Each console is closed by
 * try-with-resources before the next one starts, and the restart test relies on this to see what
 * stays in the same folder. The last two tests skip the console lines and read BlockConfig and
 * MailConfig directly.
 */
package dev.polaroid.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.polaroid.mail.config.BlockConfig;
import dev.polaroid.mail.config.MailConfig;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mailbox block (jobs C1-C7), driven by console lines. */
class MailboxTest {

    /**
     * The expected rendering of the mailbox item in an inventory or as a drop, shared by the give,
     * recipe and break checks so they agree.
     */
    private static final String ITEM =
            "PLAYER_HEAD x1 \"Mailbox\" [Place it, then right-click it to read your mail.]";
    /**
     * Alex joins only to act as a second viewer; the given mailbox lands in slot 0, which Steve
     * selects before placing it at 10 64 10.
     */
    private static final String[] PLACE = {
        "join Steve", "join Alex", "/mail give-mailbox Steve", "hold Steve 0", "place Steve 10 64 10"};

    /**
     * A fresh folder for each test, so databases and config edits never carry over between tests.
     */
    @TempDir
    Path folder;

    @Test
    void giveMailboxHandsOutTheItem() throws Exception {
        try (Console console = Console.start(folder)) {
            // The expected order is the console confirmation, then Steve's message, sound and
            // slot-0 item; Bob never joined, so giving to him only reports that he is offline.
            assertEquals(List.of("[console] [Mail] Gave a mailbox to Steve.",
                    "[to Steve] [Mail] You received a mailbox.", "[sound Steve] minecraft:block.note_block.pling",
                    "[inv Steve] 0: " + ITEM,
                    "[console] [Mail] Bob is not online."),
                    console.run("join Steve", "/mail give-mailbox Steve", "inv Steve", "/mail give-mailbox Bob"));
        }
    }

    @Test
    void recipeFollowsTheFileOnReload() throws Exception {
        try (Console console = Console.start(folder)) {
            String recipe = "[recipe] polaroidmail:mailbox [III, ICI, III] I=[IRON_INGOT] C=[CHEST] -> " + ITEM;
            assertEquals(List.of(recipe), console.run("recipes"));
            // Disabling the recipe and reloading must unregister it, which leaves the recipe list
            // empty.
            console.set("mailbox-block.yml", "recipe.enabled", false);
            console.run("/mail reload");
            assertEquals(List.of(), console.run("recipes"));
            console.set("mailbox-block.yml", "recipe.enabled", true);
            // Only the top row changes, so the expected line is the old one with that row
            // replaced.
            console.set("mailbox-block.yml", "recipe.shape", List.of("I I", "ICI", "III"));
            console.run("/mail reload");
            assertEquals(List.of(recipe.replace("[III, ICI", "[I I, ICI")), console.run("recipes"));
        }
    }

    @Test
    void placedMailboxShowsEachViewerTheirCountOpensAndBreaks() throws Exception {
        try (Console console = Console.start(folder)) {
            // Both get their welcome letter counted on joining; Steve claims his.
            console.run("join Steve", "join Alex", "/mail give-mailbox Steve", "Steve: /mail",
                    "click Steve 0", "close Steve", "hold Steve 0", "place Steve 10 64 10");
            // There is one text display per viewer: Steve claimed his welcome letter, so he sees 0
            // waiting, while Alex still sees 1.
            assertEquals(List.of("[look] 10 64 10 minecraft:player_head[rotation=8]",
                    "[look] text_display \"Mail | 0 waiting\" (shown to: Steve)",
                    "[look] text_display \"Mail | 1 waiting\" (shown to: Alex)"), console.run("look 10 64 10"));
            // In the default mode, right-clicking the placed head opens the menu titled Mail.
            assertTrue(console.run("rightclick Alex 10 64 10", "view Alex").contains("[view Alex] title: Mail"));

            // COMMAND mode forbids opening from the block; Alex's menu is closed first, so "no
            // menu open" shows that the second right-click was refused.
            console.set("config.yml", "mail-mode", "COMMAND");
            List<String> out = console.run("/mail reload", "close Alex", "rightclick Alex 10 64 10", "view Alex");
            assertTrue(out.containsAll(List.of("[to Alex] [Mail] Your mail cannot be opened this way here.",
                    "[view Alex] no menu open")), String.join("\n", out));

            // Breaking the mailbox removes the head and both displays, leaving air and the dropped
            // item.
            console.run("break Steve 10 64 10");
            assertEquals(List.of("[look] 10 64 10 minecraft:air", "[look] item " + ITEM), console.run("look 10 64 10"));
        }
    }

    @Test
    void hologramOnlyForPlayersWithinRenderDistance() throws Exception {
        try (Console console = Console.start(folder)) {
            // With a render distance of 4, only the mailbox at 0 64 3 is expected to get Steve's
            // display, and the one at 10 64 10 none.
            console.set("mailbox-block.yml", "hologram.render-distance", 4);
            console.run("/mail reload", "join Steve", "/mail give-mailbox Steve", "/mail give-mailbox Steve",
                    "hold Steve 0", "place Steve 10 64 10", "place Steve 0 64 3");
            assertEquals(List.of("[look] 10 64 10 minecraft:player_head[rotation=8]",
                    "[look] 0 64 3 minecraft:player_head[rotation=8]",
                    "[look] text_display \"Mail | 1 waiting\" (shown to: Steve)"),
                    console.run("look 10 64 10", "look 0 64 3"));
        }
    }

    @Test
    void modelMailboxFillsItsHitboxAndGoesAsAWhole() throws Exception {
        try (Console console = Console.start(folder)) {
            // A model block with a 1.5 scale and one extra hitbox cell one block above the base;
            // both cells are expected to become barriers carrying the model.
            console.set("mailbox-block.yml", "block", "meg:mailbox");
            console.set("mailbox-block.yml", "model-scale", 1.5);
            console.set("mailbox-block.yml", "hitbox", List.of("0, 1, 0"));
            console.run("/mail reload");
            console.run(PLACE);
            List<String> out = console.run("look 10 64 10", "look 10 65 10");
            assertTrue(out.containsAll(List.of("[look] 10 64 10 minecraft:barrier", "[look] model mailbox scale 1.5",
                    "[look] 10 65 10 minecraft:barrier")), String.join("\n", out));
            // The upper hitbox cell opens the inbox just like the base.
            assertTrue(console.run("rightclick Alex 10 65 10", "view Alex").contains("[view Alex] title: Mail"));

            console.run("break Steve 10 65 10");
            // Both looks see the item dropped at the hitbox block, and no model.
            assertEquals(List.of("[look] 10 64 10 minecraft:air", "[look] item " + ITEM,
                    "[look] 10 65 10 minecraft:air", "[look] item " + ITEM),
                    console.run("look 10 64 10", "look 10 65 10"));
        }
    }

    @Test
    void mailboxComesBackAfterRestartUntilBroken() throws Exception {
        // The first run only places the mailbox; closing it ends that server session.
        try (Console console = Console.start(folder)) {
            console.run(PLACE);
        }
        try (Console console = Console.start(folder)) {
            // After the restart the mailbox, its display and its menu are expected back once Steve
            // joins and one wait passes.
            List<String> out = console.run("join Steve", "wait 1", "look 10 64 10", "rightclick Steve 10 64 10",
                    "view Steve");
            assertTrue(out.containsAll(List.of("[look] 10 64 10 minecraft:player_head[rotation=8]",
                    "[look] text_display \"Mail | 1 waiting\" (shown to: Steve)", "[view Steve] title: Mail")),
                    String.join("\n", out));
            // Written during the second run, so it applies only from the third start, where the
            // head is expected at rotation 0.
            console.set("mailbox-block.yml", "face-player", false);
        }
        try (Console console = Console.start(folder)) {
            assertEquals(List.of("[look] 10 64 10 minecraft:player_head[rotation=0]"),
                    console.run("join Steve", "look 10 64 10"));
            // Breaking it here must stop the fourth start from restoring it.
            console.run("break Steve 10 64 10");
        }
        try (Console console = Console.start(folder)) {
            assertEquals(List.of("[look] 10 64 10 minecraft:air"),
                    console.run("join Steve", "wait 1", "look 10 64 10"));
        }
    }

    @Test
    void hitboxOffsetsAndModelIdsAreRead() throws Exception {
        try (Console console = Console.start(folder)) {
            // The expected result shows the parsing rules: the base offset 0,0,0 comes first,
            // spaces are trimmed, repeated offsets are dropped, and entries with two numbers or a
            // non-number are skipped.
            console.set("mailbox-block.yml", "hitbox",
                    List.of("0, 1, 0", " 1,0 , -1", "0,1,0", "0, 0, 0", "1, 2", "a, 1, 0"));
            // The mixed-case prefix and the surrounding spaces are expected to be stripped,
            // leaving "post".
            console.set("mailbox-block.yml", "block", "MEG: post ");
            // Built after the set call, so construction reads the edited file without a reload.
            BlockConfig config = new BlockConfig(Bukkit.getPluginManager().getPlugin("PolaroidMail"));
            assertEquals(List.of(new Vector(0, 0, 0), new Vector(0, 1, 0), new Vector(1, 0, -1)), config.hitbox());
            assertEquals("post", config.modelId());
            console.set("mailbox-block.yml", "block", "PLAYER_HEAD");
            config.reload();
            // A plain material name yields no model id.
            assertNull(config.modelId());
        }
    }

    @Test
    void mailModeAllowsCommandBlockOrBoth() throws Exception {
        try (Console console = Console.start(folder)) {
            MailConfig config = new MailConfig(Bukkit.getPluginManager().getPlugin("PolaroidMail"));
            // Each mode is expected to parse despite a leading space or mixed case: " command"
            // allows only the command, "Block" only the block, and "BOTH" allows both.
            for (String mode : List.of(" command", "Block", "BOTH")) {
                console.set("config.yml", "mail-mode", mode);
                config.reload();
                assertEquals(List.of(!mode.equals("Block"), !mode.equals(" command")),
                        List.of(config.commandAllowed(), config.blockAllowed()), mode);
            }
        }
    }
}
