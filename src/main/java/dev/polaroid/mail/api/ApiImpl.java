package dev.polaroid.mail.api;

import dev.polaroid.mail.config.Lang;
import dev.polaroid.mail.config.ServerMails;
import dev.polaroid.mail.item.ItemManager;
import dev.polaroid.mail.mail.MailService;
import dev.polaroid.mail.mail.ServerMailFactory;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@link PolaroidMailApi} of the running plugin.
 */
public final class ApiImpl implements PolaroidMailApi {

    private final Plugin plugin;
    private final Lang lang;
    private final ItemManager itemManager;
    private final ServerMails serverMails;
    private final ServerMailFactory serverMailFactory;
    private final MailService service;
    private final RedemptionStore redemptions;

    private volatile @Nullable CodeAddon addon;

    public ApiImpl(@NotNull Plugin plugin, @NotNull Lang lang, @NotNull ItemManager itemManager,
            @NotNull ServerMails serverMails, @NotNull ServerMailFactory serverMailFactory,
            @NotNull MailService service, @NotNull RedemptionStore redemptions) {
        this.plugin = plugin;
        this.lang = lang;
        this.itemManager = itemManager;
        this.serverMails = serverMails;
        this.serverMailFactory = serverMailFactory;
        this.service = service;
        this.redemptions = redemptions;
    }

    @Override
    public @Nullable CodeAddon codeAddon() {
        return addon;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Online players are sent the command tree again, so {@code /mail admin code} appears or
     * disappears at once.
     */
    @Override
    public void codeAddon(@Nullable CodeAddon addon) {
        if (this.addon == addon) return;

        this.addon = addon;
        if (plugin.getServer().isPrimaryThread()) {
            resendCommands();
        } else {
            plugin.getServer().getScheduler().runTask(plugin, this::resendCommands);
        }
    }

    /** Sends every online player the command tree again, so permission checks are redone. */
    private void resendCommands() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            player.updateCommands();
        }
    }

    @Override
    public @NotNull Lang lang() {
        return lang;
    }

    @Override
    public @NotNull ItemManager itemManager() {
        return itemManager;
    }

    @Override
    public @NotNull ServerMails serverMails() {
        return serverMails;
    }

    @Override
    public @NotNull ServerMailFactory serverMailFactory() {
        return serverMailFactory;
    }

    @Override
    public @NotNull MailService service() {
        return service;
    }

    @Override
    public @NotNull RedemptionStore redemptions() {
        return redemptions;
    }
}
