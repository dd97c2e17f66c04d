/*
 * Starts the plugin from its plugin.yml in a fresh folder, expects startup to log no SEVERE or
 * WARNING lines, and expects a joining player's "/mail" to open the Mail menu.
 */
package dev.polaroid.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginLoadTest {

    @TempDir
    Path folder;

    @Test
    void enablesFromPluginYmlAndOpensTheInbox() throws Exception {
        try (Console console = Console.start(folder)) {
            assertEquals(List.of(), console.startup().stream()
                    .filter(line -> line.contains("SEVERE") || line.contains("WARNING")).toList());
            List<String> out = console.run("join Steve", "Steve: /mail", "view Steve");
            assertTrue(out.contains("[view Steve] title: Mail"), String.join("\n", out));
        }
    }
}
