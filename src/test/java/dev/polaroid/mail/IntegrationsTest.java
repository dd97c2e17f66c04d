package dev.polaroid.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.polaroid.mail.api.CodeAddon;
import dev.polaroid.mail.api.PolaroidMailApi;
import dev.polaroid.mail.api.PolaroidMailProvider;
import dev.polaroid.mail.api.RedemptionStore;
import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.item.AttachmentPolicy;
import dev.polaroid.mail.item.ItemManager;
import dev.polaroid.mail.item.ItemResolvers;
import dev.polaroid.mail.item.TypeId;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInPlugins;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hooks into Vault, LuckPerms, PlaceholderAPI, Floodgate, the item plugins and the public API. */
class IntegrationsTest {

    @TempDir
    Path folder;

    /** The console lines that open {@code player}'s compose dialog and press Send with {@code fields}. */
    private static String[] send(String player, String fields) {
        // Slot 48 is the inbox's write-a-letter button and 40 opens the dialog; every letter
        // carries the message "hi".
        return new String[] {player + ": /mail", "click " + player + " 48", "click " + player + " 40",
            "press " + player + " Send message=hi " + fields};
    }

    private static void assertHas(List<String> out, String... lines) {
        for (String line : lines) {
            // Lines must match whole, not as parts of a longer line.
            assertTrue(out.contains(line), line + " in\n" + String.join("\n", out));
        }
    }

    @Test
    void vaultTakesTheMoneyAndTheSendCostAndPaysTheClaimer() throws Exception {
        try (Console console = Console.start(folder)) {
            console.set("config.yml", "mail.send-cost.amount", 5);
            console.run("/mail reload", "join Steve", "join Alex", "money Steve 100");
            // The cost of 5 is added to the money sent, so 96 + 5 = 101 is more than 100 and
            // nothing is taken.
            assertHas(console.run(send("Steve", "recipient=Alex subject=Hi money=96")),
                    "[to Steve] [Mail] You do not have enough money.");
            assertHas(console.run("balance Steve"), "[balance Steve] 100.0");
            console.run(send("Steve", "recipient=Alex subject=Hi money=25"));
            // 25 sent plus the cost of 5 leaves 100 - 30 = 70, and Alex receives the full 25.
            assertHas(console.run("balance Steve", "Alex: /mail", "click Alex 0", "balance Alex"),
                    "[balance Steve] 70.0", "[balance Alex] 25.0");
        }
    }

    @Test
    void luckPermsPrimaryGroupPicksTheSendCostAndTheDelay() throws Exception {
        try (Console console = Console.start(folder)) {
            for (String key : List.of("mail.send-cost", "mail.delivery-delay")) {
                console.set("config.yml", key + ".per-group", true);
                console.set("config.yml", key + ".groups", Map.of("default", 2, "vip", 4));
            }
            // Bob's group "builder" has no entry, so he falls back to "default": a cost of 2 and a
            // 2-second delay, against vip's 4 and 4.
            console.run("/mail reload", "join Steve", "join Bob", "join Alex", "group Steve vip",
                    "group Bob builder", "money Steve 100", "money Bob 100");
            console.run(send("Steve", "recipient=Alex subject=Hi"));
            assertFalse(console.run(send("Bob", "recipient=Alex subject=Yo")).toString().contains("new mail"));
            // At 2.5 seconds only Bob's letter has arrived; Steve's arrives within the next 2
            // seconds.
            List<String> twoSeconds = console.run("wait 2.5", "balance Steve", "balance Bob");
            assertHas(twoSeconds, "[to Alex] [Mail] You have new mail from Bob.",
                    "[balance Steve] 96.0", "[balance Bob] 98.0");
            assertFalse(twoSeconds.contains("[to Alex] [Mail] You have new mail from Steve."));
            assertHas(console.run("wait 2"), "[to Alex] [Mail] You have new mail from Steve.");
        }
    }

    @Test
    void placeholdersFollowJoinsSendsAndClaims() throws Exception {
        try (Console console = Console.start(folder)) {
            String papi = "papi Steve %polaroidmail_unread% %polaroidmail_has_mail%";
            // One unread letter at join, two after Alex's send.
            assertHas(console.run("join Steve", "join Alex", papi), "[papi Steve] 1 true");
            console.run(send("Alex", "recipient=Steve subject=Hi"));
            assertHas(console.run(papi), "[papi Steve] 2 true");
            // Slot 49 leaves nothing unread.
            assertHas(console.run("Steve: /mail", "click Steve 49", papi), "[papi Steve] 0 false");
        }
    }

    @Test
    void bedrockPlayerGetsTheFormsAndASixRowChest() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve bedrock", "join Alex", "money Steve 10", "give Steve DIAMOND 3",
                    "Steve: /mail", "click Steve 48");
            // Slot 53 exists only in a six-row chest of 54 slots.
            assertTrue(console.run("view Steve").stream().anyMatch(line -> line.startsWith("[view Steve] 53:")));
            // In the six-row chest hotbar slot 0 is raw slot 54 + 27 = 81; 50 is more than the
            // balance of 10.
            List<String> refused = console.run("click Steve 81 shift", "click Steve 40",
                    "answer Steve Alex Hi hello 50 false", "form Steve");
            // The form opens again with the values that were entered.
            assertHas(refused, "[to Steve] [Mail] You do not have enough money.",
                    "[form Steve] input 1 \"Subject\" placeholder \"\" = Hi",
                    "[form Steve] input 3 \"Money\" placeholder \"0\" = 50.0");
            // Closing the form gives the attached diamonds back.
            assertHas(console.run("answer Steve close", "inv Steve"), "[inv Steve] 0: DIAMOND x3 \"Diamond\"");
            assertHas(console.run("Steve: /mail", "click Steve 0", "hold Steve 2", "use Steve", "form Steve"),
                    "[form Steve] title: Welcome!", "[form Steve] button 0: Close");
        }
    }

    @Test
    void customItemsResolveByNamespaceAndTheBlacklistRefusesThem() throws Exception {
        try (Console console = Console.start(folder)) {
            console.set("server-mail.yml", "mails.kit", Map.of("subject", "Kit", "items", List.of(
                    "nexo:ruby:1", "oraxen:amethyst:1", "mythic:sword:1", "itemsadder:pack:gem:1",
                    "craftengine:axe:1", "executableitems:wand:1", "hdb:7:1", "head:Alex:1")));
            // The blacklist stops players, not server mail: the amethyst still arrives in slot 1
            // below.
            console.set("config.yml", "mail.blacklist", List.of("oraxen:amethyst"));
            console.run("/mail reload", "define nexo ruby DIAMOND", "define oraxen amethyst EMERALD",
                    "define mythic sword IRON_INGOT", "define itemsadder pack:gem GOLD_INGOT",
                    "define craftengine axe ARROW", "define executableitems wand BOOK",
                    "define hdb 7 PLAYER_HEAD", "join Steve", "join Alex", "/mail servermail player:Steve kit");
            assertHas(console.run("Steve: /mail", "click Steve 0", "inv Steve"),
                    "[inv Steve] 0: DIAMOND x1 \"ruby\"", "[inv Steve] 1: EMERALD x1 \"amethyst\"",
                    "[inv Steve] 2: IRON_INGOT x1 \"sword\"", "[inv Steve] 3: GOLD_INGOT x1 \"pack:gem\"",
                    "[inv Steve] 4: ARROW x1 \"axe\"", "[inv Steve] 5: BOOK x1 \"wand\"",
                    "[inv Steve] 6: PLAYER_HEAD x1 \"7\"", "[inv Steve] 7: PLAYER_HEAD x1 \"Alex's Head\"");
            // The amethyst sits in hotbar slot 1, raw slot 73 below the five-row compose chest.
            assertHas(console.run("Steve: /mail", "click Steve 48", "click Steve 73 shift", "click Steve 40",
                    "press Steve Send recipient=Alex subject=Gem"),
                    "[to Steve] [Mail] One of those items cannot be sent by mail.");
        }
    }

    @Test
    void leftOutPluginsLeaveTheirHooksOff() throws Exception {
        try (Console console = Console.start(folder, "Vault", "LuckPerms", "PlaceholderAPI", "floodgate", "Nexo")) {
            // Startup must log nothing severe when these plugins are absent.
            assertFalse(console.startup().toString().contains("SEVERE"), console.startup().toString());
            console.set("menus.yml", "inbox.buttons.send-mail.item", "nexo:ruby");
            console.set("config.yml", "mail.delivery-delay.per-group", true);
            console.set("config.yml", "mail.delivery-delay.groups", Map.of("default", 30));
            List<String> out = console.run("/mail reload", "join Steve", "join Alex", "Steve: /mail",
                    "close Steve", "Steve: /mail", "view Steve", "click Steve 48", "click Steve 40", "dialog Steve");
            // An item that cannot be resolved warns only once over two inbox openings and shows as
            // a barrier.
            assertEquals(1, out.stream().filter(line -> line.contains("WARNING: Could not resolve item 'nexo:ruby'"))
                    .count(), String.join("\n", out));
            assertHas(out, "[view Steve] 48: BARRIER x1 \"Write a letter\"", "[dialog Steve] title: Write a letter");
            // Without Vault the compose dialog has no money field.
            assertFalse(out.toString().contains("\"Money\""), String.join("\n", out));
            // Without LuckPerms the 'default' entry's 30 seconds hold the letter back.
            assertFalse(console.run("press Steve Send recipient=Alex subject=Hi message=hi", "wait 25")
                    .toString().contains("new mail"));
            // 25 + 10 = 35 seconds passes the 30-second delay.
            assertHas(console.run("wait 10"), "[to Alex] [Mail] You have new mail from Steve.");
        }
    }

    @Test
    void codeAddonHandedInThroughTheApi() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("join Steve", "op Steve");
            // Without an addon the admin command offers no code subcommand.
            assertFalse(console.run("tab Steve: /mail admin ").toString().contains("code"));
            PolaroidMailApi api = PolaroidMailProvider.get();
            Addon addon = new Addon(api.redemptions());
            api.codeAddon(addon);
            // Slot 46 comes from the addon's inboxButtonSlot.
            assertHas(console.run("Steve: /mail", "view Steve"), "[view Steve] 46: EMERALD x1 \"Redeem a code\"");
            List<String> click = console.run("click Steve 46", "view Steve");
            assertHas(click, "[sound Steve] minecraft:block.chest.close", "[view Steve] title: Redeem");
            // The inbox closes before the redeem screen opens, as the addon contract requires.
            assertTrue(click.indexOf("[sound Steve] minecraft:block.chest.close")
                    < click.indexOf("[to Steve] spring redeemed: true"), String.join("\n", click));
            // A second redemption of the same code reports false and is not counted again.
            assertHas(console.run("Steve: /mail", "click Steve 46"), "[to Steve] spring redeemed: false");
            assertEquals(1, api.redemptions().timesRedeemed("spring"));
            // Code ids are offered as completions, filtered by the typed prefix.
            assertHas(console.run("tab Steve: /mail admin code enable s", "/mail admin code list",
                    "/mail admin code disable spring", "/mail reload"),
                    "[tab] spring, summer", "[console] codes: spring, summer", "[console] spring enabled: false",
                    "[console] addon reloaded");
        }
    }

    @Test
    void higherPriorityPluginNamesAStackAndTheBlacklistMatchesEveryIdOfIt() throws Exception {
        try (Console console = Console.start(folder)) {
            console.run("define nexo ruby DIAMOND");
            // A Nexo item that ItemsAdder claims too.
            ItemStack ruby = StandInPlugins.createItem("nexo", "ruby");
            ItemMeta meta = ruby.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(Bukkit.getPluginManager().getPlugin("ItemsAdder"),
                    "id"), PersistentDataType.STRING, "gems:ruby");
            ruby.setItemMeta(meta);
            Plugin plugin = Bukkit.getPluginManager().getPlugin("PolaroidMail");
            ItemManager items = new ItemManager(plugin.getLogger());
            ItemResolvers.registerAll(items, plugin.getLogger());
            // The ItemsAdder id wins over the Nexo one.
            assertEquals(TypeId.fromString("itemsadder:gems:ruby"), items.resolveId(ruby));

            MailConfig config = new MailConfig(plugin);
            AttachmentPolicy policy = new AttachmentPolicy(items, config);
            // Blacklisting any id of the stack, its ItemsAdder id, its Nexo id or its material,
            // blocks it, and firstBlocked returns that entry; EMERALD matches none, and the null
            // slot is passed over.
            for (String id : List.of("itemsadder:gems:ruby", "nexo:ruby", "DIAMOND", "EMERALD")) {
                console.set("config.yml", "mail.blacklist", List.of(id));
                config.reload();
                assertEquals(id.equals("EMERALD") ? null : TypeId.fromString(id),
                        policy.firstBlocked(new ItemStack[] {null, ruby}), id);
            }
        }
    }

    /** Another plugin's code addon: one inbox button, a redeem screen that redeems "spring". */
    private record Addon(RedemptionStore store) implements CodeAddon {

        @Override
        public int inboxButtonSlot() {
            // This has to be a slot inside the inbox, or no button is shown.
            return 46;
        }

        @Override
        public ItemStack inboxButton(Player viewer) {
            ItemStack button = new ItemStack(Material.EMERALD);
            ItemMeta meta = button.getItemMeta();
            meta.displayName(Component.text("Redeem a code"));
            button.setItemMeta(meta);
            return button;
        }

        @Override
        public void openRedeemScreen(Player player) {
            player.openInventory(Bukkit.createInventory(null, 9, Component.text("Redeem")));
            // redeem is true only the first time this player redeems "spring".
            player.sendMessage(Component.text("spring redeemed: "
                    + store.redeem(player.getUniqueId(), "spring", System.currentTimeMillis())));
        }

        @Override
        public void listCodes(CommandSender sender) {
            sender.sendMessage(Component.text("codes: " + String.join(", ", codeIds())));
        }

        @Override
        public void setEnabled(CommandSender sender, String codeId, boolean enabled) {
            sender.sendMessage(Component.text(codeId + " enabled: " + enabled));
        }

        @Override
        public Collection<String> codeIds() {
            return List.of("spring", "summer");
        }

        @Override
        public void reload() {
            Bukkit.getServer().getConsoleSender().sendMessage(Component.text("addon reloaded"));
        }
    }
}
