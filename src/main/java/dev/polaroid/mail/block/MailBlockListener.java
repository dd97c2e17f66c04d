package dev.polaroid.mail.block;

import dev.polaroid.mail.command.MailCommand;
import dev.polaroid.mail.config.MailConfig;
import dev.polaroid.mail.gui.InboxMenu;
import dev.polaroid.mail.gui.MailUi;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.NotNull;

/**
 * Places, opens and breaks mailboxes: placing the mailbox item makes one, right-clicking it (or a
 * hitbox block) opens the inbox, and breaking it removes it and gives the item back.
 */
public final class MailBlockListener implements Listener {

    private final MailUi ui;
    private final MailConfig mailConfig;
    private final MailBlockManager mailBlocks;
    private final MailBlockItem mailBlockItem;

    public MailBlockListener(@NotNull MailUi ui, @NotNull MailConfig mailConfig,
                             @NotNull MailBlockManager mailBlocks, @NotNull MailBlockItem mailBlockItem) {
        this.ui = ui;
        this.mailConfig = mailConfig;
        this.mailBlocks = mailBlocks;
        this.mailBlockItem = mailBlockItem;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(@NotNull BlockPlaceEvent event) {
        if (!mailBlockItem.isMailbox(event.getItemInHand())) return;
        mailBlocks.place(event.getBlockPlaced(), event.getPlayer());
    }

    /** Runs early, so the letter reader leaves a click on a mailbox to this. */
    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(@NotNull PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null || !mailBlocks.isMailbox(block)) return;

        // Both hands are cancelled, so nothing is placed against the mailbox; the main hand opens it.
        event.setCancelled(true);
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        if (!mailConfig.blockAllowed()) {
            ui.lang().send(player, "errors.command-disabled");
            return;
        }
        if (player.hasPermission(MailCommand.USE_PERMISSION)) {
            InboxMenu.open(ui, player);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(@NotNull BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!mailBlocks.remove(block)) return;

        event.setDropItems(false);
        if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
            block.getWorld().dropItemNaturally(block.getLocation(), mailBlockItem.create());
        }
    }
}
