package dev.polaroid.mail;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.standin.Host;
import org.bukkit.standin.StandInServer;
import org.yaml.snakeyaml.Yaml;

/**
 * The plugin on the stand-in server, started as the README's start command starts it, and driven
 * with the same console lines.
 */
final class Console implements AutoCloseable {

    private final Host host;
    private final Path plugins;
    private final List<String> startup;

    private Console(Host host, Path plugins, List<String> startup) {
        this.host = host;
        this.plugins = plugins;
        this.startup = startup;
    }

    /** Starts the server in {@code folder} with every stand-in plugin but those named. */
    static Console start(Path folder, String... without) throws IOException {
        Path plugins = folder.resolve("plugins");
        Host host = Host.start(plugins, Path.of("target/classes"), List.of(without));
        // The startup lines are taken here, so startup() keeps them apart from what run returns.
        return new Console(host, plugins, StandInServer.takeOutput());
    }

    /** What was printed while the server and the plugins started. */
    List<String> startup() {
        return startup;
    }

    /** Runs the lines one after another; returns everything they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            // Lines run strictly in order; the output of each is appended to the one before.
            out.addAll(host.run(line));
        }
        return out;
    }

    /** Sets a dotted key in one of the plugin's files, as a server owner edits it. */
    @SuppressWarnings("unchecked")
    void set(String file, String key, Object value) throws IOException {
        // The file must already exist, or opening it throws; the plugin reads it again only on
        // /mail reload or a restart.
        Path path = plugins.resolve("PolaroidMail").resolve(file);
        Yaml yaml = new Yaml();
        Map<String, Object> root;
        try (Reader reader = Files.newBufferedReader(path)) {
            root = yaml.load(reader);
        }
        Map<String, Object> section = root;
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            // Missing sections on the path are created; a key whose value is not a section throws.
            section = (Map<String, Object>) section.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        }
        section.put(parts[parts.length - 1], value);
        try (Writer writer = Files.newBufferedWriter(path)) {
            // The whole file is rewritten, so comments in it are lost.
            yaml.dump(root, writer);
        }
    }

    @Override
    public void close() {
        host.stop();
    }
}
