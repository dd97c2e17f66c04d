// Stand-in for Bukkit's inventory view: a player's open window, with vanilla clicks.
package org.bukkit.standin;

import java.util.Collection;

import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top inventory over the player's inventory. For an opened inventory, raw slots 0 to size-1 are the top, then
 * come the player's main slots 9-35 and the hotbar 0-8. The player's own view (nothing opened) is Bukkit's crafting
 * view: raw 0-4 crafting, 5-8 armour, 9-35 main, 36-44 hotbar, 45 off hand.
 */
public final class StandInView implements InventoryView {

    private final Inventory top;
    private final StandInPlayer player;
    private final boolean crafting;

    StandInView(@NotNull Inventory top, @NotNull StandInPlayer player, boolean crafting) {
        this.top = top;
        this.player = player;
        this.crafting = crafting;
    }

    /** Whether this is the player's own (crafting) view rather than an opened inventory. */
    public boolean isPlayerView() {
        return crafting;
    }

    @Override
    public @NotNull Inventory getTopInventory() {
        return top;
    }

    @Override
    public @NotNull StandInPlayer getPlayer() {
        return player;
    }

    @Override
    public @NotNull Component title() {
        Component title = top instanceof MemoryInventory memory ? memory.title() : null;
        return title != null ? title : Component.text(crafting ? "Crafting" : "Chest");
    }

    @Override
    public @Nullable Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= (crafting ? 46 : top.getSize() + 36)) {
            return null;
        }
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    /** The slot inside the inventory the raw slot belongs to. */
    private int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        if (crafting && rawSlot < 9) {
            return 44 - rawSlot;
        }
        if (crafting && rawSlot == 45) {
            return 40;
        }
        int bottom = rawSlot - (crafting ? 9 : top.getSize());
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }

    @Override
    public @Nullable ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        ItemStack item = inventory == null ? null : inventory.getItem(convertSlot(slot));
        return item == null || item.isEmpty() ? null : item;
    }

    @Override
    public void setItem(int slot, @Nullable ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) {
            inventory.setItem(convertSlot(slot), item);
        }
    }

    /**
     * Clicks a raw slot ({@link #OUTSIDE} for outside the window): decides the vanilla action, fires the
     * InventoryClickEvent and, when no listener cancelled it and the view is still open, moves the items as the
     * game does (left: pick up, place or swap; right: half or one; shift: into the other inventory; outside: drop
     * the cursor).
     */
    public @NotNull InventoryClickEvent click(int rawSlot, @NotNull ClickType type) {
        if (rawSlot != OUTSIDE && getInventory(rawSlot) == null) {
            throw new IllegalArgumentException("No raw slot " + rawSlot + " in this view");
        }
        InventoryAction action = actionOf(rawSlot, type);
        InventoryClickEvent event = new InventoryClickEvent(this, rawSlot, type, action);
        player.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled() && player.getOpenInventory() == this) {
            perform(rawSlot, action);
        }
        return event;
    }

    private @Nullable ItemStack cursor() {
        ItemStack cursor = player.getItemOnCursor();
        return cursor.isEmpty() ? null : cursor.clone();
    }

    private InventoryAction actionOf(int rawSlot, ClickType type) {
        ItemStack slot = getItem(rawSlot);
        ItemStack cursor = cursor();
        boolean right = type == ClickType.RIGHT;
        if (rawSlot == OUTSIDE) {
            return cursor == null ? InventoryAction.NOTHING
                    : right ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.DROP_ALL_CURSOR;
        }
        if (type.isShiftClick()) {
            return slot == null || crafting ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        }
        if (cursor == null) {
            return slot == null ? InventoryAction.NOTHING
                    : right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        }
        if (slot != null && !slot.isSimilar(cursor)) {
            return InventoryAction.SWAP_WITH_CURSOR;
        }
        int room = cursor.getMaxStackSize() - (slot == null ? 0 : slot.getAmount());
        if (room <= 0) {
            return InventoryAction.NOTHING;
        }
        return right ? InventoryAction.PLACE_ONE
                : cursor.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
    }

    /** Moves the items for the action; a listener may have changed the slot, so each move checks what it needs. */
    private void perform(int rawSlot, InventoryAction action) {
        ItemStack slot = getItem(rawSlot) == null ? null : getItem(rawSlot).clone();
        ItemStack cursor = cursor();
        switch (action) {
            case PICKUP_ALL -> {
                player.setItemOnCursor(slot);
                setItem(rawSlot, null);
            }
            case PICKUP_HALF -> {
                if (slot != null) {
                    ItemStack taken = slot.clone();
                    taken.setAmount((slot.getAmount() + 1) / 2);
                    slot.setAmount(slot.getAmount() - taken.getAmount());
                    setItem(rawSlot, slot.getAmount() > 0 ? slot : null);
                    player.setItemOnCursor(taken);
                }
            }
            case PLACE_ALL, PLACE_SOME, PLACE_ONE -> {
                if (cursor != null && (slot == null || slot.isSimilar(cursor))) {
                    int present = slot == null ? 0 : slot.getAmount();
                    int wanted = action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount();
                    int moved = Math.max(0, Math.min(wanted, cursor.getMaxStackSize() - present));
                    ItemStack placed = cursor.clone();
                    placed.setAmount(present + moved);
                    cursor.setAmount(cursor.getAmount() - moved);
                    setItem(rawSlot, placed);
                    player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
                }
            }
            case SWAP_WITH_CURSOR -> {
                setItem(rawSlot, cursor);
                player.setItemOnCursor(slot);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                if (slot != null) {
                    Inventory target = getInventory(rawSlot) == top ? player.getInventory() : top;
                    Collection<ItemStack> left = target.addItem(slot).values();
                    setItem(rawSlot, left.isEmpty() ? null : left.iterator().next());
                }
            }
            case DROP_ALL_CURSOR, DROP_ONE_CURSOR -> {
                if (cursor != null) {
                    ItemStack dropped = cursor.clone();
                    dropped.setAmount(action == InventoryAction.DROP_ONE_CURSOR ? 1 : cursor.getAmount());
                    cursor.setAmount(cursor.getAmount() - dropped.getAmount());
                    player.getWorld().dropItemNaturally(player.getLocation(), dropped);
                    player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
                }
            }
            default -> {
                // nothing moves
            }
        }
    }
}
