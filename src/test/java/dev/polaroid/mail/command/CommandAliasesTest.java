/*
 * Checks that CommandAliases.apply returns only the names it actually added. A free name is added
 * on the first call. On the second call only "post" comes back, and of the three names skipped
 * only "papi" draws a warning.
 */
package dev.polaroid.mail.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.Host;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandAliasesTest {

    @TempDir
    Path folder;

    @Test
    void addsFreeNamesOnceAndLeavesTakenOnesAlone() throws Exception {
        Host host = Host.start(folder.resolve("plugins"), Path.of("target/classes"), List.of());
        try {
            Plugin plugin = Bukkit.getPluginManager().getPlugin("PolaroidMail");
            // Drains the output gathered while the host started, so the last assertion sees only
            // what the two apply calls logged.
            StandInServer.takeOutput();
            assertEquals(List.of("letters"), CommandAliases.apply(plugin, List.of("letters")));
            assertEquals(List.of("post"), CommandAliases.apply(plugin, List.of("mail", "letters", "papi", "post")));
            assertEquals(List.of("[PolaroidMail] WARNING: Skipping alias 'papi': another command already answers to it."),
                    StandInServer.takeOutput());
        } finally {
            // Stopped in finally so a failed assertion still shuts the host down.
            host.stop();
        }
    }
}
