// Stand-in for the Paper server's console: loads a plugin jar as the server does and drives it with typed lines.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.jetbrains.annotations.NotNull;

/**
 * The console host: starts the stand-in server in a folder, enables the stand-in plugins, the
 * plugin jar and the addon jars in {@code plugins/}, then runs one typed line at a time, each
 * followed by the scheduled work it set off.
 *
 * <p>Usage: {@code java -jar server.jar <plugin jar> [--without <plugin>]... < script}
 */
public final class Host {

    private final StandInServer server;

    private Host(@NotNull StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        List<String> leftOut = new ArrayList<>();
        Path jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without") && i + 1 < args.length) {
                leftOut.add(args[++i]);
            } else {
                jar = Path.of(args[i]);
            }
        }
        if (jar == null) {
            System.err.println("Usage: java -jar server.jar <plugin jar> [--without <plugin>]...");
            System.exit(2);
        }
        Host host = start(Path.of("plugins"), jar, leftOut);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            host.run(line);
        }
        host.stop();
    }

    /**
     * Starts the server with its plugins folder, enables every stand-in plugin not left out, then
     * loads and enables the plugin, and then the plugin jars in the plugins folder.
     *
     * @param pluginsFolder where plugins keep their data folders, and where addon jars are
     * @param plugin        the plugin jar, or a folder of its classes and plugin.yml
     * @param leftOut       names of stand-in plugins not to enable
     * @return the running host
     */
    public static @NotNull Host start(@NotNull Path pluginsFolder, @NotNull Path plugin,
            @NotNull Collection<String> leftOut) throws IOException {
        StandInServer server = StandInServer.start(pluginsFolder);
        StandInPlugins.enableAll(leftOut);
        server.loadPlugin(plugin, pluginsFolder, Host.class.getClassLoader());
        server.getPluginManager().loadFolder(pluginsFolder, Host.class.getClassLoader());
        server.getScheduler().runUntilIdle();
        return new Host(server);
    }

    /** Disables every plugin and stops the server. */
    public void stop() {
        server.shutdown();
        StandInServer.takeOutput();
    }

    /**
     * Runs one console line and the work it scheduled. Trailing spaces count only for {@code tab}.
     *
     * @return the lines printed meanwhile
     */
    public @NotNull List<String> run(@NotNull String line) {
        try {
            execute(line.stripLeading());
            server.getScheduler().runUntilIdle();
        } catch (RuntimeException failure) {
            StandInServer.out("[host] " + failure);
        }
        return StandInServer.takeOutput();
    }

    private void execute(String line) {
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        // Unlike the Paper console, which treats each typed line as a command, only a line
        // starting with a slash is dispatched as one here; other lines are host verbs such as
        // join, give or wait.
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1).strip());
            return;
        }
        int colon = line.indexOf(": /");
        if (colon > 0) {
            String who = line.substring(0, colon);
            String command = line.substring(colon + 3);
            if (who.startsWith("tab ")) {
                StandInPlayer player = online(who.substring(4).trim());
                StandInServer.out("[tab] " + String.join(", ", server.suggest(player, command)));
            } else {
                server.dispatchCommand(online(who), command.strip());
            }
            return;
        }
        List<String> words = words(line);
        String verb = words.get(0);
        if (verb.equals("recipes")) {
            recipes();
            return;
        }
        if (verb.equals("wait")) {
            server.getScheduler().advance(Math.round(Double.parseDouble(words.get(1)) * 20));
            return;
        }
        if (verb.equals("look")) {
            look(number(words, 1), number(words, 2), number(words, 3));
            return;
        }
        if (verb.equals("define")) {
            Material material = material(words.get(3));
            if (!StandInPlugins.define(words.get(1), words.get(2), material)) {
                StandInServer.out("[host] " + words.get(1) + " is not enabled");
            }
            return;
        }
        String name = words.get(1);
        UUID id = StandInServer.offlineUuid(name);
        switch (verb) {
            case "join" -> {
                if (words.size() > 2 && words.get(2).equals("bedrock")) {
                    StandInPlugins.setBedrock(id, true);
                }
                server.join(name, id);
            }
            case "quit" -> server.quit(online(name));
            case "op" -> online(name).setOp(true);
            case "perm" -> online(name).addPermission(words.get(2));
            case "group" -> StandInPlugins.setGroup(id, words.get(2));
            case "money" -> StandInPlugins.setBalance(id, Double.parseDouble(words.get(2)));
            case "balance" -> StandInServer.out("[balance " + name + "] " + StandInPlugins.balance(id));
            case "give" -> give(online(name), words);
            case "inv" -> print("[inv " + name + "]", ItemText.describeSlots(online(name).getInventory()));
            case "view" -> view(online(name));
            case "click" -> online(name).getOpenInventory().click(number(words, 2), clickType(words));
            case "close" -> online(name).closeInventory();
            case "dialog" -> {
                StandInPlayer player = online(name);
                print("[dialog " + name + "]", player.dialog() == null ? List.of("none")
                        : StandInDialogs.describe(player.dialog()));
            }
            case "press" -> press(online(name), words.subList(2, words.size()));
            case "form" -> print("[form " + name + "]", StandInPlugins.describeForm(id));
            case "answer" -> {
                List<String> values = words.subList(2, words.size());
                boolean answered = values.equals(List.of("close")) ? StandInPlugins.closeForm(id)
                        : StandInPlugins.answerForm(id, values);
                if (!answered) {
                    StandInServer.out("[host] " + name + " has no form open");
                }
            }
            case "hold" -> online(name).getInventory().setHeldItemSlot(number(words, 2));
            case "use" -> online(name).use();
            case "place" -> online(name).place(number(words, 2), number(words, 3), number(words, 4));
            case "rightclick" -> online(name).rightClick(
                    server.defaultWorld().getBlockAt(number(words, 2), number(words, 3), number(words, 4)));
            case "break" -> online(name).breakBlock(number(words, 2), number(words, 3), number(words, 4));
            case "papi" -> StandInServer.out("[papi " + name + "] " + StandInPlugins.setPlaceholders(
                    server.getOfflinePlayer(id), line.split(" ", 3).length > 2 ? line.split(" ", 3)[2] : ""));
            default -> StandInServer.out("[host] unknown line: " + line);
        }
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = server.player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static void print(String prefix, List<String> lines) {
        if (lines.isEmpty()) {
            StandInServer.out(prefix + " empty");
        }
        lines.forEach(line -> StandInServer.out(prefix + " " + line));
    }

    private void give(StandInPlayer player, List<String> words) {
        String item = words.get(2);
        int colon = item.indexOf(':');
        ItemStack stack = colon > 0 && StandInPlugins.isItemPlugin(item.substring(0, colon))
                ? StandInPlugins.createItem(item.substring(0, colon), item.substring(colon + 1))
                : new ItemStack(material(item));
        if (stack == null) {
            throw new IllegalArgumentException("unknown item " + item);
        }
        stack.setAmount(words.size() > 3 ? Integer.parseInt(words.get(3)) : 1);
        player.getInventory().addItem(stack);
    }

    private void view(StandInPlayer player) {
        StandInView view = player.getOpenInventory();
        if (view.isPlayerView()) {
            StandInServer.out("[view " + player.getName() + "] no menu open");
            return;
        }
        StandInServer.out("[view " + player.getName() + "] title: " + ItemText.plain(view.title()));
        print("[view " + player.getName() + "]", ItemText.describeSlots(view.getTopInventory()));
    }

    /** {@code <button label> [key=value ...]}: words after a {@code key=} belong to its value. */
    private static void press(StandInPlayer player, List<String> words) {
        List<String> label = new ArrayList<>();
        Map<String, String> values = new LinkedHashMap<>();
        String key = null;
        for (String word : words) {
            int equals = word.indexOf('=');
            if (equals > 0 && word.substring(0, equals).matches("[a-z_-]+")) {
                key = word.substring(0, equals);
                values.put(key, word.substring(equals + 1));
            } else if (key != null) {
                values.put(key, values.get(key) + " " + word);
            } else {
                label.add(word);
            }
        }
        if (player.dialog() == null
                || !StandInDialogs.press(player.dialog(), player, String.join(" ", label), values)) {
            StandInServer.out("[host] " + player.getName() + " has no button " + String.join(" ", label));
        }
    }

    private void look(int x, int y, int z) {
        StandInBlock block = server.defaultWorld().getBlockAt(x, y, z);
        StandInServer.out("[look] " + block.describe());
        for (StandInEntity entity : server.defaultWorld().entitiesAt(new Location(server.defaultWorld(), x, y, z))) {
            StandInServer.out("[look] " + entity.describe());
        }
        StandInPlugins.modelsAt(block).forEach(model -> StandInServer.out("[look] " + model));
    }

    private void recipes() {
        for (Iterator<Recipe> recipes = server.recipeIterator(); recipes.hasNext(); ) {
            if (recipes.next() instanceof ShapedRecipe recipe) {
                StringBuilder line = new StringBuilder("[recipe] " + recipe.getKey() + " "
                        + Arrays.toString(recipe.getShape()));
                for (Map.Entry<Character, RecipeChoice> choice : recipe.getChoiceMap().entrySet()) {
                    line.append(' ').append(choice.getKey()).append('=').append(describe(choice.getValue()));
                }
                StandInServer.out(line + " -> " + ItemText.describe(recipe.getResult()));
            }
        }
    }

    private static String describe(RecipeChoice choice) {
        if (choice instanceof RecipeChoice.MaterialChoice materials) {
            return materials.getChoices().toString();
        }
        return choice instanceof RecipeChoice.ExactChoice exact
                ? ItemText.describe(exact.getChoices().get(0)) : String.valueOf(choice);
    }

    private static ClickType clickType(List<String> words) {
        String kind = words.size() > 3 ? words.get(3) : "";
        return switch (kind) {
            case "shift" -> ClickType.SHIFT_LEFT;
            case "right" -> ClickType.RIGHT;
            default -> ClickType.LEFT;
        };
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static int number(List<String> words, int index) {
        return Integer.parseInt(words.get(index));
    }

    /** Splits on spaces; a double-quoted part is one word (so {@code ""} is an empty one). */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                word = word == null ? new StringBuilder() : word;
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
            } else {
                word = (word == null ? new StringBuilder() : word).append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
