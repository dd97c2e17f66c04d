package dev.polaroid.mail.api;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Redeemable codes, supplied by another plugin and installed with
 * {@link PolaroidMailApi#codeAddon(CodeAddon)}.
 *
 * <p>While one is installed the inbox shows its button, which opens the addon's redeem screen,
 * and {@code /mail admin code} lists, enables and disables its codes. Redemptions can be kept
 * in {@link PolaroidMailApi#redemptions()}.
 */
public interface CodeAddon {

    /**
     * The inbox slot of the redeem button. A slot outside the inbox means no button.
     */
    int inboxButtonSlot();

    /**
     * The redeem button shown to {@code viewer} in the inbox, or {@code null} for none.
     */
    @Nullable ItemStack inboxButton(@NotNull Player viewer);

    /**
     * Opens the redeem screen. Called on the tick after the inbox has closed.
     */
    void openRedeemScreen(@NotNull Player player);

    /**
     * Tells {@code sender} about every code ({@code /mail admin code list}).
     */
    void listCodes(@NotNull CommandSender sender);

    /**
     * Enables or disables a code ({@code /mail admin code enable|disable <code>}) and tells
     * {@code sender} how it went.
     */
    void setEnabled(@NotNull CommandSender sender, @NotNull String codeId, boolean enabled);

    /**
     * The ids of every code, offered as completions.
     */
    @NotNull Collection<String> codeIds();

    /**
     * Reads the addon's settings again; called on {@code /mail reload}.
     */
    void reload();
}
