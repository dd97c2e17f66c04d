/*
 * Paper plugin entry point that builds every mail component once at enable and hands each its
 * collaborators in dependency order: configs, item tools, the database and repository, economy,
 * logging and webhook, service, API, UI and mail blocks, then listeners, the command and timers.
 * The database must open before anything that takes the repository or database is built; if it
 * fails the plugin disables itself and the later fields stay null. A reload re-reads the configs
 * in place and re-binds only the economy, webhook, welcome mail, recipe, purge timer and aliases,
 * while the open database is kept.
 */
package dev.polaroid.mail;

import dev.polaroid.mail.api.ApiImpl;
import dev.polaroid.mail.api.PolaroidMailApi;
import dev.polaroid.mail.api.PolaroidMailProvider;
import dev.polaroid.mail.block.MailBlockItem;
import dev.polaroid.mail.block.MailBlockListener;
import dev.polaroid.mail.block.MailBlockManager;
import dev.polaroid.mail.block.MailBlockStore;
import dev.polaroid.mail.block.ModelEngineHook;
import dev.polaroid.mail.command.CommandAliases;
import dev.polaroid.mail.command.MailCommand;
import dev.polaroid.mail.config.BlockConfig;
import dev.polaroid.mail.config.DataConfig;
import dev.polaroid.mail.config.Items;
import dev.polaroid.mail.config.Lang;
import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.config.Menus;
import dev.polaroid.mail.config.ServerMails;
import dev.polaroid.mail.economy.DisabledEconomy;
import dev.polaroid.mail.economy.EconomyHolder;
import dev.polaroid.mail.economy.MailEconomy;
import dev.polaroid.mail.economy.VaultEconomy;
import dev.polaroid.mail.gui.DupeGuard;
import dev.polaroid.mail.gui.MailUi;
import dev.polaroid.mail.gui.Menu;
import dev.polaroid.mail.gui.MenuListener;
import dev.polaroid.mail.gui.MenuMarker;
import dev.polaroid.mail.hook.BedrockPlayers;
import dev.polaroid.mail.hook.DiscordWebhook;
import dev.polaroid.mail.hook.GroupLookup;
import dev.polaroid.mail.hook.MailPlaceholders;
import dev.polaroid.mail.item.AttachmentPolicy;
import dev.polaroid.mail.item.ItemManager;
import dev.polaroid.mail.item.ItemResolvers;
import dev.polaroid.mail.listener.LetterInteractListener;
import dev.polaroid.mail.listener.PlayerTrackingListener;
import dev.polaroid.mail.mail.Cooldowns;
import dev.polaroid.mail.mail.MailCounts;
import dev.polaroid.mail.mail.MailLogger;
import dev.polaroid.mail.mail.MailRepository;
import dev.polaroid.mail.mail.MailService;
import dev.polaroid.mail.mail.PendingAttachments;
import dev.polaroid.mail.mail.ServerMailFactory;
import dev.polaroid.mail.mail.WelcomeMail;
import dev.polaroid.mail.render.LetterRenderer;
import dev.polaroid.mail.storage.Database;
import dev.polaroid.mail.storage.ItemCodec;
import dev.polaroid.mail.storage.MailPurge;
import dev.polaroid.mail.storage.SqlDialect;
import dev.polaroid.mail.storage.SqlRedemptionStore;
import dev.polaroid.mail.storage.SqliteMailRepository;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The thin composition root. Owns one of each object and hands the pieces to each other.
 */
@SuppressWarnings("PMD.TooManyFields") // a plugin root necessarily owns one field per collaborator
public final class PolaroidMail extends JavaPlugin {

    /**
     * 20 ticks per second times 60 gives 1200 ticks; it is the purge's first delay and the factor
     * for its configured interval.
     */
    private static final long TICKS_PER_MINUTE = 20L * 60L;
    /** Interval of the online mail-count poll. */
    private static final int COUNT_POLL_SECONDS = 60;

    // Configs reload in place so live references stay valid. The database is opened once and
    // is not hot-swapped on reload.
    private MailConfig mailConfig;
    /**
     * Read before the database opens, because it picks the dialect and connection settings.
     */
    private DataConfig dataConfig;
    private Lang lang;
    private Menus menus;
    private Items itemsConfig;
    private ServerMails serverMails;
    private ServerMailFactory serverMailFactory;
    private BlockConfig blockConfig;

    private ItemManager itemManager;
    private ItemCodec itemCodec;
    private Cooldowns cooldowns;
    /**
     * Components get this holder rather than an economy, so a reload can swap the delegate without
     * rebuilding them.
     */
    private EconomyHolder economy;
    private MenuMarker marker;

    private Database database;
    /**
     * Snapshot of the storage settings that were actually opened; a reload compares against it to
     * detect changes that need a restart.
     */
    private String storageIdentity;
    private MailRepository repository;
    private MailService service;
    private MailUi ui;
    /**
     * Built in registerListeners, so sweepMenuItems must not run before that.
     */
    private DupeGuard dupeGuard;
    private MailCounts counts;
    private MailLogger mailLog;
    private PendingAttachments pendingAttachments;
    /** Null when the webhook is disabled. */
    private @Nullable DiscordWebhook discord;

    private WelcomeMail welcome;
    private MailBlockManager mailBlocks;
    private MailBlockItem mailBlockItem;
    private PolaroidMailApi api;
    /**
     * Null while no purge is scheduled, either because the interval is zero or below, or after
     * cancelPurge.
     */
    private @Nullable BukkitTask purgeTask;

    @Override
    public void onEnable() {
        // Configs come first because almost every later constructor reads them.
        this.mailConfig = new MailConfig(this);
        this.dataConfig = new DataConfig(this);
        this.lang = new Lang(this);
        this.menus = new Menus(this);
        this.itemsConfig = new Items(this);
        this.blockConfig = new BlockConfig(this);
        this.serverMails = new ServerMails(this);
        this.itemManager = new ItemManager(getLogger());
        this.itemCodec = new ItemCodec(getLogger());
        this.cooldowns = new Cooldowns();
        this.marker = new MenuMarker(this);

        // On failure nothing past this point is built, which is why onDisable checks its fields
        // for null.
        if (!openDatabase()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        ItemResolvers.registerAll(itemManager, getLogger());
        BedrockPlayers.detect(getLogger());

        // Wraps whichever economy resolveEconomy picks; with Vault off or absent this is the
        // disabled economy.
        this.economy = new EconomyHolder(resolveEconomy());
        this.counts = new MailCounts(this, repository);
        this.pendingAttachments = new PendingAttachments(this, database, itemCodec);
        // May be null; the logger holds this same reference, and a reload re-points it with
        // setWebhook.
        this.discord = DiscordWebhook.createOrNull(this, repository, itemCodec, mailConfig);
        this.mailLog = new MailLogger(this, repository, itemCodec, mailConfig.logEnabled(), discord);
        this.serverMailFactory = new ServerMailFactory(serverMails, itemManager, itemCodec, getLogger());
        this.welcome = new WelcomeMail(mailConfig, serverMails, serverMailFactory, getLogger());
        // Run again on every reload, after the server mails are re-read.
        welcome.prepare();
        // One renderer is shared by the service and the UI.
        LetterRenderer renderer = new LetterRenderer(
                this, mailConfig, menus, itemsConfig, itemManager, itemCodec, economy, marker
        );
        this.service = new MailService(
                this, repository, itemCodec, economy, cooldowns, mailConfig, lang,
                renderer, new AttachmentPolicy(itemManager, mailConfig), counts, mailLog,
                GroupLookup.createOrNull(getLogger())
        );
        // Needs the finished service, and is itself passed to the UI, so the order service, API,
        // UI matters.
        this.api = new ApiImpl(
                this, lang, itemManager, serverMails, serverMailFactory, service,
                new SqlRedemptionStore(database)
        );
        this.ui = new MailUi(
                this, mailConfig, lang, menus, itemsConfig, itemManager,
                service, renderer, marker, serverMails, serverMailFactory,
                pendingAttachments, api
        );
        // Published for other plugins only after the API is fully built; onDisable clears it
        // first.
        PolaroidMailProvider.set(api);
        this.mailBlockItem = new MailBlockItem(this, blockConfig, itemManager);
        mailBlockItem.registerRecipe();
        this.mailBlocks = new MailBlockManager(
                this, blockConfig, new MailBlockStore(database), counts,
                ModelEngineHook.createOrNull(getLogger()));
        // Loads saved mail blocks from the database-backed store before the block listener is
        // registered.
        mailBlocks.load();

        // Must precede the sweep, because it creates the dupe guard that the sweep uses.
        registerListeners();
        // Players already online fire no join event, so their stale menu items and parked
        // attachments are handled here.
        sweepMenuItems();
        schedulePurge();
        // Counts are filled once now, then refreshed every COUNT_POLL_SECONDS seconds.
        counts.refreshAllOnline();
        counts.startPolling(COUNT_POLL_SECONDS);
        MailPlaceholders.registerIfPresent(this, counts, getLogger());

        // The command is registered through the lifecycle COMMANDS event with the configured
        // aliases, and gets reloadEverything as its reload action.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event ->
                event.registrar().register(
                        MailCommand.build(ui, mailConfig, mailBlockItem, this::reloadEverything),
                        "Open your mail inbox.",
                        mailConfig.commandAliases()
                ));
        /*
         * Register the configured aliases as real commands on the server command map so Tab
         * completes them.
         */
        getServer().getScheduler().runTask(this, () ->
                CommandAliases.apply(this, mailConfig.commandAliases()));
    }

    /**
     * Unpublishes the API and stops the async purge before the database closes, which is done last
     * so the other shutdowns can still use it.
     */
    @Override
    public void onDisable() {
        PolaroidMailProvider.set(null);
        cancelPurge();
        // Closes mail menus so no player keeps one open after the plugin is gone.
        closeOpenMenus();
        if (mailBlocks != null) {
            mailBlocks.shutdown();
        }
        if (discord != null) {
            discord.shutdown();
        }
        if (itemManager != null) {
            itemManager.clear();
        }
        if (cooldowns != null) {
            cooldowns.clearAll();
        }
        if (database != null) {
            database.close();
        }
    }

    /** The service, for consumers that call into this plugin directly. */
    public @NotNull MailService service() {
        // Field set during onEnable; null if enabling stopped at the database step.
        return service;
    }

    /** Re-read every config file and re-tune the live components in place. */
    public void reloadEverything() {
        // Each config reloads in place, so components holding these objects see the new values
        // without being rebuilt.
        mailConfig.reload();
        dataConfig.reload();
        lang.reload();
        menus.reload();
        itemsConfig.reload();
        blockConfig.reload();
        serverMails.reload();
        // The database is never reopened on reload; a changed storage identity only produces this
        // warning.
        if (storageIdentity != null && !storageIdentity.equals(dataConfig.identity())) {
            getLogger().warning(
                    "Storage settings in data.yml changed. Restart the server to apply them.");
        }
        ItemResolvers.registerAll(itemManager, getLogger());
        // Re-resolves because the Vault toggle may have changed; the holder carries the new
        // economy to every user.
        economy.set(resolveEconomy());
        /*
         * Rebuild the webhook from scratch and point the shared logger at the new instance
         * (or null, to disable).
         */
        if (discord != null) {
            // The old webhook is shut down before a replacement is created, so two never run at
            // once.
            discord.shutdown();
        }
        this.discord = DiscordWebhook.createOrNull(this, repository, itemCodec, mailConfig);
        // Passing null here turns webhook output off in the logger.
        mailLog.setWebhook(discord);
        welcome.prepare();
        counts.refreshAllOnline();
        mailBlockItem.registerRecipe();
        // Cancel before scheduling so a changed interval takes effect and no second timer is left
        // running.
        cancelPurge();
        schedulePurge();
        BedrockPlayers.detect(getLogger());
        // The code addon is optional, so it is reloaded only when present.
        if (api.codeAddon() != null) {
            api.codeAddon().reload();
        }
        // apply returns only the aliases newly added, so an unchanged config logs nothing.
        List<String> added = CommandAliases.apply(this, mailConfig.commandAliases());
        if (!added.isEmpty()) {
            getLogger().info("Registered new command aliases: " + String.join(", ", added));
        }
    }

    /**
     * Every listener is registered with this plugin as owner.
     */
    private void registerListeners() {
        this.dupeGuard = new DupeGuard(this, marker);
        getServer().getPluginManager().registerEvents(dupeGuard, this);
        getServer().getPluginManager().registerEvents(new MenuListener(), this);
        getServer().getPluginManager().registerEvents(new LetterInteractListener(ui), this);
        getServer().getPluginManager().registerEvents(new PlayerTrackingListener(
                this, repository, mailConfig, lang, welcome, pendingAttachments, counts
        ), this);
        getServer().getPluginManager().registerEvents(new MailBlockListener(
                ui, mailConfig, mailBlocks, mailBlockItem), this);
    }

    /** Close any mail menu a player still has open. */
    private void closeOpenMenus() {
        for (Player player : getServer().getOnlinePlayers()) {
            // A mail menu is recognised by the top inventory's holder being a Menu.
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof Menu) {
                player.closeInventory();
            }
        }
    }

    /** Strip stale menu items and retry any parked attachment for everyone already online. */
    private void sweepMenuItems() {
        for (Player player : getServer().getOnlinePlayers()) {
            // Purge runs before restore, so stale menu items are removed before parked attachments
            // are given back.
            dupeGuard.purge(player, player.getInventory());
            pendingAttachments.restore(player);
        }
    }

    /** @return true if the database opened and the schema is ready. */
    private boolean openDatabase() {
        try {
            // mkdirs returning false on a missing folder is treated as fatal.
            if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
                getLogger().severe("Could not create the plugin data folder.");
                return false;
            }
            // SQLITE uses a local file; any other configured type goes to MySQL with a sized
            // connection pool.
            if (dataConfig.type() == SqlDialect.SQLITE) {
                database = new Database(sqliteFile());
            } else {
                database = Database.mysql(
                        dataConfig.mysqlHost(), dataConfig.mysqlPort(),
                        dataConfig.mysqlDatabase(), dataConfig.mysqlUsername(),
                        dataConfig.mysqlPassword(), dataConfig.mysqlPoolSize());
            }
            // Recorded as soon as a connection exists, before the schema step can still fail.
            storageIdentity = dataConfig.identity();
            database.createSchema();
            // The same repository class serves both dialects, working through the Database object.
            repository = new SqliteMailRepository(database);
            return true;
        } catch (SQLException | IOException | RuntimeException failure) {
            // Only the message is logged; the failure makes onEnable disable the plugin.
            getLogger().severe("Could not open the mail database, disabling: " + failure.getMessage());
            return false;
        }
    }

    /**
     * The SQLite database file under {@code data/}. An existing database in the plugin root is
     * carried across, {@code -wal} and {@code -shm} included, so an update keeps every stored mail.
     */
    private Path sqliteFile() throws IOException {
        // The directory is created if missing, so the target path always has a parent.
        Path directory = getDataFolder().toPath().resolve("data");
        Files.createDirectories(directory);
        Path target = directory.resolve(dataConfig.sqliteFileName());

        Path legacy = getDataFolder().toPath().resolve("mail.db");
        // Moves only when an old root file exists and no new file does, so an existing database
        // under data is never overwritten.
        if (Files.exists(legacy) && !Files.exists(target)) {
            Files.move(legacy, target);
            // The side files follow the configured name, so with file name X, mail.db-wal becomes
            // data/X-wal.
            moveIfPresent(legacy.resolveSibling("mail.db-wal"), directory.resolve(
                    dataConfig.sqliteFileName() + "-wal"));
            moveIfPresent(legacy.resolveSibling("mail.db-shm"), directory.resolve(
                    dataConfig.sqliteFileName() + "-shm"));
            getLogger().info("Moved the mail database to data/" + dataConfig.sqliteFileName());
        }
        return target;
    }

    private static void moveIfPresent(Path from, Path to) throws IOException {
        // Missing side files are skipped, and an existing destination is never replaced.
        if (Files.exists(from) && !Files.exists(to)) {
            Files.move(from, to);
        }
    }

    private MailEconomy resolveEconomy() {
        // With Vault turned off, money in mail is disabled without looking for an economy.
        if (!mailConfig.vaultEnabled()) {
            return new DisabledEconomy();
        }
        // Null when no Vault economy is available, which falls back to the disabled economy below.
        MailEconomy vault = VaultEconomy.createOrNull(getLogger());
        if (vault == null) {
            getLogger().info("No Vault economy found; money in mail is disabled.");
            return new DisabledEconomy();
        }
        return vault;
    }

    private void schedulePurge() {
        // Zero or below turns the expiration purge off.
        int minutes = mailConfig.expirationIntervalMinutes();
        if (minutes <= 0) {
            return;
        }
        MailPurge purge = new MailPurge(repository, mailConfig, serverMails, mailLog, getLogger());
        // With 30 minutes this is 36000 ticks; the first run comes after 1200 ticks, one minute.
        long period = minutes * TICKS_PER_MINUTE;
        // Runs off the main thread on every interval until cancelPurge cancels it.
        purgeTask = getServer().getScheduler().runTaskTimerAsynchronously(
                this, purge::run, TICKS_PER_MINUTE, period);
    }

    private void cancelPurge() {
        if (purgeTask != null) {
            // Nulling the handle makes a second cancel a no-op.
            purgeTask.cancel();
            purgeTask = null;
        }
    }
}
