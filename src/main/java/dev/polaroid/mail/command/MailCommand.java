/*
 * Builds the Brigadier tree for the /mail command on Paper and holds the handler behind each
 * branch. Each handler reads its arguments from the CommandContext and reports problems through
 * language messages and a sound cue. Every handler path returns Command.SINGLE_SUCCESS, so
 * Brigadier never sees a failure and errors show up only as messages. Typed player names are
 * turned into ids through the service's resolveRecipient callback, and most of those callbacks
 * check that the player they answer is still online before replying or opening a menu. Tab
 * completion filters audiences, online names, saved server mail ids and addon code ids by a
 * lower-cased prefix of what was typed.
 */
package dev.polaroid.mail.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import dev.polaroid.mail.api.CodeAddon;
import dev.polaroid.mail.block.MailBlockItem;
import dev.polaroid.mail.config.Cue;
import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.gui.ComposeMenu;
import dev.polaroid.mail.gui.InboxMenu;
import dev.polaroid.mail.gui.InspectMenu;
import dev.polaroid.mail.gui.MailUi;
import dev.polaroid.mail.mail.ServerMailTarget;
import dev.polaroid.mail.mail.ServerMailTemplate;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for the {@code /mail} root command.
 *
 * <pre>{@code
 * /mail                → open inbox (needs polaroidmail.use)
 * /mail servermail …   → compose mail (needs polaroidmail.admin)
 * /mail open <player>  → open inbox for another player (needs polaroidmail.admin)
 * /mail reload         → reload config and language (needs polaroidmail.admin)
 * }</pre>
 */
public final class MailCommand {

    /**
     * The root node checks the use permission and the admin-only branches check the admin
     * permission; block and unblock have no check of their own, so the use permission alone is
     * enough for them.
     */
    public static final String USE_PERMISSION   = "polaroidmail.use";
    public static final String ADMIN_PERMISSION = "polaroidmail.admin";

    /**
     * Argument names must match between the argument nodes in build and the getString calls that
     * read them back; target serves both the servermail and the admin branch, which never share a
     * context.
     */
    private static final String TARGET_ARGUMENT = "target";
    private static final String PLAYER_ARGUMENT = "player";
    private static final String MAIL_ARGUMENT = "mail";
    private static final String CODE_ARGUMENT = "code";

    /**
     * Matched case-insensitively in inspect; PLAYER_PREFIX is also the text put in front of online
     * names in both target suggesters.
     */
    private static final String GLOBAL_TARGET = "global";
    private static final String PLAYER_PREFIX = "player:";

    private MailCommand() { }

    /**
     * Returns the finished node for registration; reload is only run by /mail reload, and if it
     * throws, the success message after it is never sent.
     */
    public static @NotNull LiteralCommandNode<CommandSourceStack> build(
            final @NotNull MailUi ui,
            final @NotNull MailConfig mailConfig,
            final @NotNull MailBlockItem mailBlockItem,
            final @NotNull Runnable reload
    ) {
        // Brigadier only descends into a node's children when that node's requirement passes, so
        // every subcommand below, block and unblock included, also needs the use permission.
        return Commands.literal("mail")
                .requires(s -> s.getSender().hasPermission(USE_PERMISSION))

                // ── /mail ─────────────────────────────────────────────────────
                .executes(context -> {
                    final Player player = playerOrWarn(ui, context.getSource().getSender());
                    if (player == null) return Command.SINGLE_SUCCESS;
                    // Only the bare /mail checks this config switch; the subcommands stay
                    // available while it is off.
                    if (!mailConfig.commandAllowed()) {
                        ui.lang().send(player, "errors.command-disabled");
                        return Command.SINGLE_SUCCESS;
                    }
                    InboxMenu.open(ui, player);
                    return Command.SINGLE_SUCCESS;
                })

                // ── /mail servermail … ────────────────────────────────────────
                .then(Commands.literal("servermail")
                        .requires(s -> s.getSender().hasPermission(ADMIN_PERMISSION))
                        .executes(context -> {
                            usage(ui, context.getSource().getSender());
                            return Command.SINGLE_SUCCESS;
                        })
                        // Audience first, optionally followed by a saved server mail id.
                        .then(Commands.argument(TARGET_ARGUMENT, StringArgumentType.greedyString())
                                .suggests((context, builder) -> suggestServerMail(ui, builder))
                                .executes(context -> runServerMail(ui, context))))

                // ── /mail open <player> ───────────────────────────────────────
                .then(Commands.literal("open")
                        .requires(s -> s.getSender().hasPermission(ADMIN_PERMISSION))
                        .then(Commands.argument(PLAYER_ARGUMENT, StringArgumentType.word())
                                .suggests(MailCommand::suggestOnlinePlayers)
                                .executes(context -> openFor(ui, context))))

                // ── /mail admin … ─────────────────────────────────────────────
                .then(Commands.literal("admin")
                        .requires(s -> s.getSender().hasPermission(ADMIN_PERMISSION))
                        .executes(context -> {
                            ui.lang().send(context.getSource().getSender(), "errors.admin-usage");
                            return Command.SINGLE_SUCCESS;
                        })

                        // ── /mail admin code ──────────────────────────────────
                        // Only available while a code addon is installed; the handlers check again.
                        .then(Commands.literal("code")
                                .requires(s -> ui.api().codeAddon() != null)
                                .then(Commands.literal("list")
                                        .executes(context -> {
                                            // With no addon this is a silent no-op that still
                                            // returns success.
                                            final CodeAddon addon = ui.api().codeAddon();
                                            if (addon != null) {
                                                addon.listCodes(context.getSource().getSender());
                                            }
                                            return Command.SINGLE_SUCCESS;
                                        }))
                                .then(Commands.literal("enable")
                                        .then(Commands.argument(CODE_ARGUMENT, StringArgumentType.word())
                                                .suggests((context, builder) -> suggestCodes(ui, builder))
                                                .executes(context -> setCodeEnabled(ui, context, true))))
                                .then(Commands.literal("disable")
                                        .then(Commands.argument(CODE_ARGUMENT, StringArgumentType.word())
                                                .suggests((context, builder) -> suggestCodes(ui, builder))
                                                .executes(context -> setCodeEnabled(ui, context, false)))))

                        // ── /mail admin <target> ──────────────────────────────
                        // Accepts `global` or `player:<name>`.
                        .then(Commands.argument(TARGET_ARGUMENT, StringArgumentType.greedyString())
                                .suggests(MailCommand::suggestInspectTargets)
                                .executes(context -> inspect(ui, context))))

                // ── /mail block <player> / unblock <player> ───────────────────
                .then(Commands.literal("block")
                        .then(Commands.argument(PLAYER_ARGUMENT, StringArgumentType.word())
                                .suggests(MailCommand::suggestOnlinePlayers)
                                .executes(context -> setBlocked(ui, context, true))))
                .then(Commands.literal("unblock")
                        .then(Commands.argument(PLAYER_ARGUMENT, StringArgumentType.word())
                                .suggests(MailCommand::suggestOnlinePlayers)
                                .executes(context -> setBlocked(ui, context, false))))

                // ── /mail give-mailbox <player> ────────────────────────────────
                .then(Commands.literal("give-mailbox")
                        .requires(s -> s.getSender().hasPermission(ADMIN_PERMISSION))
                        .then(Commands.argument(PLAYER_ARGUMENT, StringArgumentType.word())
                                .suggests(MailCommand::suggestOnlinePlayers)
                                .executes(context -> giveMailbox(ui, mailBlockItem, context))))

                // ── /mail reload ──────────────────────────────────────────────
                .then(Commands.literal("reload")
                        .requires(s -> s.getSender().hasPermission(ADMIN_PERMISSION))
                        .executes(context -> {
                            // Runs before the message, so the confirmation is only sent once the
                            // reload has returned.
                            reload.run();
                            ui.lang().send(context.getSource().getSender(), "success.reloaded");
                            return Command.SINGLE_SUCCESS;
                        }))

                .build();
    }

    private static int runServerMail(
            final @NotNull MailUi ui,
            final @NotNull CommandContext<CommandSourceStack> context
    ) {
        final CommandSender sender = context.getSource().getSender();
        // The greedy argument holds everything after servermail; trimming and a limit-2 split keep
        // any spaces inside the id. For example "player:Steve  spring sale " gives the tokens
        // "player:Steve" and "spring sale".
        final String[] tokens = StringArgumentType.getString(context, TARGET_ARGUMENT).trim().split("\\s+", 2);
        final String specToken = tokens[0];
        // A missing or blank second token means no saved mail was named, so the compose menu is
        // opened instead.
        final String id = tokens.length > 1 && !tokens[1].isBlank() ? tokens[1].trim() : null;

        // An audience that does not parse stops here with the usage text and an error sound,
        // before any player check.
        final Optional<ServerMailTarget.Spec> spec = ServerMailTarget.parse(specToken);
        if (spec.isEmpty()) {
            usage(ui, sender);
            cue(ui, sender, Cue.ERROR);
            return Command.SINGLE_SUCCESS;
        }

        // Sending a saved mail needs no player, so this path also works from the console.
        if (id != null) {
            sendTemplate(ui, sender, spec.get(), id);
            return Command.SINGLE_SUCCESS;
        }

        // Only composing in the menu needs the sender to be a player.
        final Player admin = playerOrWarn(ui, sender);
        if (admin == null) return Command.SINGLE_SUCCESS;

        switch (spec.get().mode()) {
            case EVERYONE -> ComposeMenu.openForAdmin(ui, admin, ServerMailTarget.everyone());
            case ONLINE   -> ComposeMenu.openForAdmin(ui, admin, ServerMailTarget.online());
            // The named case resolves the name first, so the menu opens later from the callback,
            // if at all.
            case PLAYER   -> openComposeForNamed(ui, admin, String.valueOf(spec.get().name()));
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Sends the saved server mail with the given id to the audience of the spec.
     */
    private static void sendTemplate(
            final @NotNull MailUi ui,
            final @NotNull CommandSender sender,
            final ServerMailTarget.@NotNull Spec spec,
            final @NotNull String id
    ) {
        // An unknown id is reported and stops here, before anything is prepared.
        final ServerMailTemplate template = ui.serverMails().find(id).orElse(null);
        if (template == null) {
            ui.lang().send(sender, "errors.unknown-server-mail", Map.of("id", id));
            cue(ui, sender, Cue.ERROR);
            return;
        }

        // When prepare returns null, an empty server mail is reported and nothing is sent.
        final var prepared = ui.serverMailFactory().prepare(template);
        if (prepared == null) {
            ui.lang().send(sender, "errors.empty-server-mail", Map.of("id", id));
            cue(ui, sender, Cue.ERROR);
            return;
        }

        // Computed once, so every branch records the same sender label.
        final String actor = actorLabel(sender);
        switch (spec.mode()) {
            // Everyone means every player the service knows, gathered through a callback and then
            // sent in one call; the count reported is whatever sendPrepared passes back.
            case EVERYONE -> ui.service().everyKnownPlayer(recipients ->
                    ui.service().sendPrepared(prepared, recipients, actor, count -> reportSent(ui, sender, id, count)));

            // Online sends only to the players the service lists as online at this moment.
            case ONLINE -> ui.service().sendPrepared(prepared, ui.service().onlinePlayers(), actor,
                    count -> reportSent(ui, sender, id, count));

            // A named recipient is resolved first; the reply is dropped if a player sender went
            // offline meanwhile, and an unknown name is reported instead of sending.
            case PLAYER -> ui.service().resolveRecipient(String.valueOf(spec.name()), found -> {
                if (!stillThere(sender)) return;
                if (found.isEmpty()) {
                    reportUnknown(ui, sender, String.valueOf(spec.name()));
                    return;
                }
                ui.service().sendPrepared(prepared, List.of(found.get()), actor, count -> reportSent(ui, sender, id, count));
            });
        }
    }

    /**
     * Reports the outcome of one sendPrepared call; count is the number it handed to the callback,
     * and zero is treated as an error with its own message and sound.
     */
    private static void reportSent(
            final @NotNull MailUi ui,
            final @NotNull CommandSender sender,
            final @NotNull String id,
            final int count
    ) {
        // No recipient received the mail.
        if (count == 0) {
            ui.lang().send(sender, "errors.no-recipients");
            cue(ui, sender, Cue.ERROR);
            return;
        }
        // Message placeholders take strings, so count is converted here.
        ui.lang().send(sender, "success.server-mail-sent", Map.of("id", id, "count", String.valueOf(count)));
        cue(ui, sender, Cue.MAIL_SENT);
    }

    /**
     * Resolves the typed name and opens the compose menu addressed to that player, passing the
     * typed name along with the resolved id.
     */
    private static void openComposeForNamed(
            final @NotNull MailUi ui,
            final @NotNull Player admin,
            final @NotNull String name
    ) {
        ui.service().resolveRecipient(name, resolved -> {
            // The menu is not opened, and nothing is sent, for an admin who went offline before
            // the callback ran.
            if (!admin.isOnline()) return;
            if (resolved.isEmpty()) {
                reportUnknown(ui, admin, name);
                return;
            }
            ComposeMenu.openForAdmin(ui, admin, ServerMailTarget.player(resolved.get(), name));
        });
    }

    /** Enables or disables a code through the installed code addon, if any. */
    private static int setCodeEnabled(
            final @NotNull MailUi ui,
            final @NotNull CommandContext<CommandSourceStack> context,
            final boolean enabled
    ) {
        final CodeAddon addon = ui.api().codeAddon();
        if (addon != null) {
            // The addon receives the sender and the raw code text and does its own replying;
            // nothing is sent from here.
            addon.setEnabled(
                    context.getSource().getSender(),
                    StringArgumentType.getString(context, CODE_ARGUMENT),
                    enabled);
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Suggests the addon's code ids whose lower-cased form starts with the lower-cased typed text,
     * keeping each id's own case; with no addon the builder is returned empty.
     */
    private static CompletableFuture<Suggestions> suggestCodes(
            final @NotNull MailUi ui,
            final @NotNull SuggestionsBuilder builder
    ) {
        final CodeAddon addon = ui.api().codeAddon();
        if (addon == null) return builder.buildFuture();

        final String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (final String id : addon.codeIds()) {
            if (id.toLowerCase(Locale.ROOT).startsWith(prefix)) builder.suggest(id);
        }
        return builder.buildFuture();
    }

    /**
     * Block and unblock act for the sender: the service always gets the sender's id first and the
     * resolved target's id second.
     */
    private static int setBlocked(
            final @NotNull MailUi ui,
            final @NotNull CommandContext<CommandSourceStack> context,
            final boolean blocking
    ) {
        final Player player = playerOrWarn(ui, context.getSource().getSender());
        if (player == null) return Command.SINGLE_SUCCESS;

        final String name = StringArgumentType.getString(context, PLAYER_ARGUMENT);
        ui.service().resolveRecipient(name, found -> {
            if (!player.isOnline()) return;
            if (found.isEmpty()) {
                reportUnknown(ui, player, name);
                return;
            }
            // Ids are compared rather than names, so any name that resolves to the sender's own id
            // is refused.
            if (found.get().equals(player.getUniqueId())) {
                ui.lang().send(player, "errors.cannot-block-self");
                ui.play(player, Cue.ERROR);
                return;
            }

            // One reporter serves both directions; changed tells whether the service actually
            // altered the state.
            final Consumer<Boolean> result = changed -> reportBlock(ui, player, name, blocking, changed);
            if (blocking) {
                ui.service().block(player.getUniqueId(), found.get(), result);
            } else {
                ui.service().unblock(player.getUniqueId(), found.get(), result);
            }
        });

        return Command.SINGLE_SUCCESS;
    }

    private static void reportBlock(
            final @NotNull MailUi ui,
            final @NotNull Player player,
            final @NotNull String name,
            final boolean blocking,
            final boolean changed
    ) {
        // Unchanged means the block already existed or, when unblocking, there was none.
        if (!changed) {
            ui.lang().send(player, blocking ? "errors.already-blocked" : "errors.not-blocked",
                    Map.of("player", name));
            ui.play(player, Cue.ERROR);
            return;
        }
        ui.lang().send(player, blocking ? "success.player-blocked" : "success.player-unblocked",
                Map.of("player", name));
        // A successful change plays the button click sound, not a mail sound.
        ui.play(player, Cue.BUTTON_CLICK);
    }

    private static int openFor(
            final @NotNull MailUi ui,
            final @NotNull CommandContext<CommandSourceStack> context
    ) {
        final CommandSender sender = context.getSource().getSender();
        final String name = StringArgumentType.getString(context, PLAYER_ARGUMENT);
        // getPlayerExact matches only an online player with that full name, never a partial one,
        // so an offline name is reported rather than resolved.
        final Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            ui.lang().send(sender, "errors.player-offline", Map.of("player", name));
            return Command.SINGLE_SUCCESS;
        }
        // The inbox is opened to the target itself, which is why a console sender can use this.
        InboxMenu.open(ui, target);
        ui.lang().send(sender, "success.mail-opened", Map.of("player", target.getName()));
        return Command.SINGLE_SUCCESS;
    }

    private static int giveMailbox(
            final @NotNull MailUi ui,
            final @NotNull MailBlockItem mailBlockItem,
            final @NotNull CommandContext<CommandSourceStack> context
    ) {
        final CommandSender sender = context.getSource().getSender();
        final String name = StringArgumentType.getString(context, PLAYER_ARGUMENT);
        final Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            ui.lang().send(sender, "errors.player-offline", Map.of("player", name));
            return Command.SINGLE_SUCCESS;
        }

        // addItem returns whatever did not fit; each leftover stack is dropped at the target's
        // feet, so a full inventory still gets the mailbox.
        for (final ItemStack overflow : target.getInventory().addItem(mailBlockItem.create()).values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), overflow);
        }
        // Sender and target each get their own message; only the target hears the sound.
        ui.lang().send(sender, "success.mailbox-given", Map.of("player", target.getName()));
        ui.lang().send(target, "success.mailbox-received");
        ui.play(target, Cue.MAIL_RECEIVED);
        return Command.SINGLE_SUCCESS;
    }

    private static int inspect(
            final @NotNull MailUi ui,
            final @NotNull CommandContext<CommandSourceStack> context
    ) {
        final Player admin = playerOrWarn(ui, context.getSource().getSender());
        if (admin == null) return Command.SINGLE_SUCCESS;

        // The greedy argument may carry spaces, so trimming first lets global and the player
        // prefix be matched from the start.
        final String target = StringArgumentType.getString(context, TARGET_ARGUMENT).trim();

        if (GLOBAL_TARGET.equalsIgnoreCase(target)) {
            InspectMenu.openGlobal(ui, admin);
            return Command.SINGLE_SUCCESS;
        }

        // The prefix check ignores case, so "Player:Steve" is accepted too.
        if (!target.regionMatches(true, 0, PLAYER_PREFIX, 0, PLAYER_PREFIX.length())) {
            ui.lang().send(admin, "errors.admin-usage");
            ui.play(admin, Cue.ERROR);
            return Command.SINGLE_SUCCESS;
        }

        // For "player: Steve" the text after the prefix is " Steve", trimmed to "Steve"; "player:"
        // alone leaves an empty name and gets the usage message.
        final String name = target.substring(PLAYER_PREFIX.length()).trim();
        if (name.isEmpty()) {
            ui.lang().send(admin, "errors.admin-usage");
            ui.play(admin, Cue.ERROR);
            return Command.SINGLE_SUCCESS;
        }

        // Only a name that resolves is inspected; the menu receives both the id and the typed
        // name.
        ui.service().resolveRecipient(name, found -> {
            if (!admin.isOnline()) return;
            if (found.isEmpty()) {
                reportUnknown(ui, admin, name);
                return;
            }
            InspectMenu.open(ui, admin, found.get(), name);
        });

        return Command.SINGLE_SUCCESS;
    }

    /**
     * With nothing typed the prefix is empty, so global, every player:<name> and the bare prefix
     * are all offered; typing "pl" drops global and keeps the rest.
     */
    private static CompletableFuture<Suggestions> suggestInspectTargets(
            final @NotNull CommandContext<CommandSourceStack> context,
            final @NotNull SuggestionsBuilder builder
    ) {
        final String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);

        if (GLOBAL_TARGET.startsWith(prefix)) builder.suggest(GLOBAL_TARGET);

        for (final Player online : Bukkit.getOnlinePlayers()) {
            final String suggestion = PLAYER_PREFIX + online.getName();
            if (suggestion.toLowerCase(Locale.ROOT).startsWith(prefix)) builder.suggest(suggestion);
        }

        // The bare prefix is offered so a name that is not online can still be typed after it.
        if (PLAYER_PREFIX.startsWith(prefix)) builder.suggest(PLAYER_PREFIX);
        return builder.buildFuture();
    }

    /**
     * Suggests an audience ({@code server:all}, {@code server:online} or {@code player:<name>}),
     * or, once an audience and a space have been typed, the ids of matching saved server mails.
     */
    private static CompletableFuture<Suggestions> suggestServerMail(
            final @NotNull MailUi ui,
            final @NotNull SuggestionsBuilder builder
    ) {
        final String remaining = builder.getRemaining();
        final int space = remaining.indexOf(' ');

        // No space yet means the audience itself is still being typed.
        if (space < 0) {
            final String prefix = remaining.toLowerCase(Locale.ROOT);
            for (final String audience : List.of(
                    ServerMailTarget.SERVER_ALL,
                    ServerMailTarget.SERVER_ONLINE)) {
                // The audience constants are compared as they are against the lower-cased input,
                // while the player entries below are lower-cased before comparing.
                if (audience.startsWith(prefix)) builder.suggest(audience);
            }
            for (final Player online : Bukkit.getOnlinePlayers()) {
                final String suggestion = PLAYER_PREFIX + online.getName();
                if (suggestion.toLowerCase(Locale.ROOT).startsWith(prefix)) builder.suggest(suggestion);
            }
            if (PLAYER_PREFIX.startsWith(prefix)) builder.suggest(PLAYER_PREFIX);
            return builder.buildFuture();
        }

        // Suggestions replace the whole remaining input, so the typed audience is kept in front.
        final String prefix = remaining.substring(0, space + 1);
        // For "player:Steve sp" the space is at index 12, the kept prefix is "player:Steve " and
        // matching receives "sp"; each match is offered as "player:Steve <id>".
        for (final String id : ui.serverMails().matching(remaining.substring(space + 1))) {
            builder.suggest(prefix + id);
        }
        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestOnlinePlayers(
            final @NotNull CommandContext<CommandSourceStack> context,
            final @NotNull SuggestionsBuilder builder
    ) {
        // Matching ignores case, but the suggestion keeps the player's real name.
        final String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (final Player online : Bukkit.getOnlinePlayers()) {
            if (online.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                builder.suggest(online.getName());
            }
        }
        return builder.buildFuture();
    }

    /** Tells the sender that no player with the given name is known. */
    private static void reportUnknown(
            final @NotNull MailUi ui,
            final @NotNull CommandSender sender,
            final @NotNull String name
    ) {
        // Shared by every path that resolves a typed name; a sender that is not a player gets the
        // text without a sound.
        ui.lang().send(sender, "errors.player-not-found", Map.of("player", name));
        cue(ui, sender, Cue.ERROR);
    }

    /**
     * Name recorded as the sender of server mail; a sender that is not a player is labelled
     * {@code Console}.
     */
    public static @NotNull String actorLabel(final @NotNull CommandSender sender) {
        // Public so other code can record the same label; any sender that is not a player, not
        // only the console itself, is labelled Console.
        return sender instanceof Player player ? player.getName() : "Console";
    }

    /** Plays the sound only if the sender is a player. */
    private static void cue(
            final @NotNull MailUi ui,
            final @NotNull CommandSender sender,
            final @NotNull Cue cue
    ) {
        if (sender instanceof Player player) ui.play(player, cue);
    }

    /** Whether the sender can still get feedback; senders that are not players always can. */
    private static boolean stillThere(final @NotNull CommandSender sender) {
        // A player who logged out between the command and a late callback makes this false, and
        // the callback then stays silent.
        return !(sender instanceof Player player) || player.isOnline();
    }

    /** Sends the servermail usage message. */
    private static void usage(final @NotNull MailUi ui, final @NotNull CommandSender sender) {
        ui.lang().send(sender, "errors.servermail-usage");
    }

    /** Returns the player, or {@code null} after sending an error when the sender is not a player. */
    private static @Nullable Player playerOrWarn(
            final @NotNull MailUi ui,
            final @NotNull CommandSender sender
    ) {
        // Most handlers call this first and stop on null, so any sender that is not a player gets
        // only the player-only message.
        if (sender instanceof Player player) return player;
        ui.lang().send(sender, "errors.player-only");
        return null;
    }
}
