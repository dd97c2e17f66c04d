package dev.polaroid.mail.listener;

import dev.polaroid.mail.dialog.ReadLetterDialog;
import dev.polaroid.mail.gui.MailUi;
import dev.polaroid.mail.render.LetterContent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the read-letter dialog when a player right-clicks with a letter in the main hand.
 *
 * <p>Book letters are caught too: the renderer writes the same content onto the written book, so
 * every letter reads the same way instead of opening as a vanilla book.</p>
 */
public final class LetterInteractListener implements Listener {

    private final MailUi ui;

    public LetterInteractListener(@NotNull MailUi ui) {
        this.ui = ui;
    }

    @EventHandler
    public void onInteract(@NotNull PlayerInteractEvent event) {
        // Only main-hand clicks count, since the letter has to be held in the main hand.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        // A click on a block another handler already took (a mailbox, say) is left to it.
        if (action == Action.RIGHT_CLICK_BLOCK && event.isCancelled()) return;

        // Anything that is not a letter reads as null and leaves the event to other handlers.
        LetterContent content = ui.renderer().readContent(event.getItem());
        if (content == null) return;

        // Cancelling keeps the held item's own use, such as a written book opening, from also
        // running.
        event.setCancelled(true);
        ReadLetterDialog.show(ui, event.getPlayer(), content);
    }
}
