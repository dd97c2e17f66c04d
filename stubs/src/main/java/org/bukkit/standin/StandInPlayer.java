// Stand-in for Bukkit's player (org.bukkit.entity.Player): an online player of the stand-in server.
package org.bukkit.standin;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rotatable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An online player: name, id, permissions, inventory, cursor and open view, location, the dialog on screen and
 * which hidden entities it sees. Messages print as {@code [to <name>] <plain text>}, sounds as
 * {@code [sound <name>] <key>}. The methods {@link #use()}, {@link #rightClick(Block)}, {@link #place(int, int, int)}
 * and {@link #breakBlock(int, int, int)} act for the player, firing the events the game fires.
 */
public final class StandInPlayer extends StandInEntity implements Player {

    private final StandInServer server;
    private final String name;
    private final MemoryPlayerInventory inventory = new MemoryPlayerInventory(this);
    private final StandInView playerView;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Set<UUID> shown = ConcurrentHashMap.newKeySet();
    private volatile @Nullable StandInView view;
    private volatile @Nullable ItemStack cursor;
    private volatile @Nullable DialogLike dialog;
    private volatile GameMode gameMode = GameMode.SURVIVAL;

    StandInPlayer(@NotNull StandInServer server, @NotNull String name, @NotNull UUID id, @NotNull Location location) {
        super((StandInWorld) location.getWorld(), location, id);
        this.server = server;
        this.name = name;
        this.playerView = new StandInView(new MemoryInventory(this, 5, Component.text("Crafting")), this, true);
    }

    @Override
    protected @NotNull String typeName() {
        return "player";
    }

    @Override
    protected @NotNull String content() {
        return name;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @NotNull StandInServer getServer() {
        return server;
    }

    @Override
    public void sendMessage(@NotNull Component message) {
        StandInServer.out("[to " + name + "] " + ItemText.plain(message));
    }

    @Override
    public void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch) {
        StandInServer.out("[sound " + name + "] " + sound.getKey().asString());
    }

    @Override
    public void showDialog(@NotNull DialogLike dialog) {
        this.dialog = dialog;
    }

    @Override
    public void closeDialog() {
        this.dialog = null;
    }

    /** The dialog on the player's screen, or null. */
    public @Nullable DialogLike dialog() {
        return dialog;
    }

    @Override
    public void updateCommands() {
        // the stand-in has no client to resend the command tree to
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public @NotNull PlayerProfile getPlayerProfile() {
        return new StandInProfile(getUniqueId(), name);
    }

    /** Makes the player a server operator (kept by id across rejoins) or not. */
    public void setOp(boolean op) {
        if (op) {
            server.operators.add(getUniqueId());
        } else {
            server.operators.remove(getUniqueId());
        }
    }

    /** Grants a permission explicitly. */
    public void addPermission(@NotNull String permission) {
        permissions.add(permission.toLowerCase(Locale.ROOT));
    }

    /** As Bukkit: a permission granted explicitly is held; else its plugin.yml default decides (op when none). */
    @Override
    public boolean hasPermission(@NotNull String name) {
        String permission = name.toLowerCase(Locale.ROOT);
        boolean op = server.operators.contains(getUniqueId());
        return permissions.contains(permission) || switch (server.permissionDefaults.getOrDefault(permission, "op")
                .toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    @Override
    public @NotNull MemoryPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public @NotNull StandInView getOpenInventory() {
        StandInView open = view;
        return open != null ? open : playerView;
    }

    /** Closes any open view (firing its close event), then opens a view of the inventory over the player's. */
    @Override
    public @NotNull StandInView openInventory(@NotNull Inventory inventory) {
        closeInventory();
        StandInView opened = new StandInView(inventory, this, false);
        view = opened;
        return opened;
    }

    /**
     * Closes the open view, if any: fires InventoryCloseEvent, then puts the cursor stack back into the inventory
     * (what does not fit drops at the player's feet).
     */
    @Override
    public void closeInventory() {
        StandInView closing = view;
        if (closing == null) {
            return;
        }
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        ItemStack held = cursor;
        cursor = null;
        if (held != null) {
            for (ItemStack left : inventory.addItem(held).values()) {
                getWorld().dropItemNaturally(getLocation(), left);
            }
        }
    }

    @Override
    public @NotNull ItemStack getItemOnCursor() {
        ItemStack held = cursor;
        return held == null ? ItemStack.empty() : held;
    }

    @Override
    public void setItemOnCursor(@Nullable ItemStack item) {
        this.cursor = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public @NotNull GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void showEntity(@NotNull Plugin plugin, @NotNull Entity entity) {
        shown.add(entity.getUniqueId());
    }

    /** Whether this player sees the entity: visible by default, or shown to this player. */
    boolean canSee(@NotNull StandInEntity entity) {
        return entity.isVisibleByDefault() || shown.contains(entity.getUniqueId());
    }

    private @Nullable ItemStack held() {
        ItemStack item = inventory.getItemInMainHand();
        return item.isEmpty() ? null : item;
    }

    private @NotNull PlayerInteractEvent interact(@NotNull Action action, @Nullable Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(this, action, held(), block, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Right-clicks the air with the item in the main hand: fires PlayerInteractEvent RIGHT_CLICK_AIR.
     *
     * @return the event, or null when the hand is empty (the game sends nothing then)
     */
    public @Nullable PlayerInteractEvent use() {
        return held() == null ? null : interact(Action.RIGHT_CLICK_AIR, null);
    }

    /** Right-clicks a block with the main hand: fires PlayerInteractEvent RIGHT_CLICK_BLOCK. */
    public @NotNull PlayerInteractEvent rightClick(@NotNull Block block) {
        return interact(Action.RIGHT_CLICK_BLOCK, block);
    }

    /**
     * Places the block item in the main hand at the position, against the block below it: fires
     * PlayerInteractEvent RIGHT_CLICK_BLOCK on the block below, then sets the block (facing the player) and fires
     * BlockPlaceEvent; a cancelled place puts the old block back. Outside creative mode one item is used up.
     *
     * @return the place event, or null when nothing was placed (empty hand, not a block, position taken,
     *         interaction cancelled)
     */
    public @Nullable BlockPlaceEvent place(int x, int y, int z) {
        ItemStack item = held();
        StandInBlock target = getWorld().getBlockAt(x, y, z);
        if (interact(Action.RIGHT_CLICK_BLOCK, getWorld().getBlockAt(x, y - 1, z)).isCancelled() || item == null
                || !item.getType().isBlock() || !target.getType().isAir()) {
            return null;
        }
        BlockData previous = target.getBlockData();
        BlockData placed = StandInBlockData.of(item.getType());
        float yaw = getLocation().getYaw();
        if (placed instanceof Directional directional) {
            directional.setFacing(StandInBlockData.towards(yaw, true));
        } else if (placed instanceof Rotatable rotatable) {
            rotatable.setRotation(StandInBlockData.towards(yaw, false));
        }
        target.setBlockData(placed);
        BlockPlaceEvent event = new BlockPlaceEvent(target, item, this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            target.setBlockData(previous);
        } else if (gameMode != GameMode.CREATIVE && held() != null) {
            ItemStack rest = held().clone();
            rest.setAmount(rest.getAmount() - 1);
            inventory.setItemInMainHand(rest.getAmount() > 0 ? rest : null);
        }
        return event;
    }

    /**
     * Breaks the block at the position: fires PlayerInteractEvent LEFT_CLICK_BLOCK, then BlockBreakEvent; unless
     * cancelled the block becomes air and, outside creative mode and unless drops were turned off, drops its item.
     *
     * @return the break event, or null when there was no block or the interaction was cancelled
     */
    public @Nullable BlockBreakEvent breakBlock(int x, int y, int z) {
        StandInBlock block = getWorld().getBlockAt(x, y, z);
        Material type = block.getType();
        if (type.isAir() || interact(Action.LEFT_CLICK_BLOCK, block).isCancelled()) {
            return null;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            block.setType(Material.AIR);
            if (event.isDropItems() && gameMode != GameMode.CREATIVE && type.isItem()) {
                getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type, 1));
            }
        }
        return event;
    }
}
