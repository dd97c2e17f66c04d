package dev.polaroid.mail.mail;

import dev.polaroid.mail.storage.Database;
import dev.polaroid.mail.storage.ItemCodec;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attachments that were taken out of a player's hands but not sent, parked per player in
 * the database until they can be handed back.
 */
public final class PendingAttachments {

    private final Plugin plugin;
    private final Database database;
    private final ItemCodec codec;

    public PendingAttachments(@NotNull Plugin plugin, @NotNull Database database, @NotNull ItemCodec codec) {
        this.plugin = plugin;
        this.database = database;
        this.codec = codec;
    }

    /**
     * Remembers the given stacks; when nothing encodes, the player is forgotten instead, so
     * the row is never left holding nothing.
     */
    public void hold(@NotNull UUID player, @Nullable ItemStack @NotNull[] attachments) {
        String encoded = codec.encode(attachments);
        // The codec gives null when nothing encodes, so the row is deleted rather than written
        // empty.
        if (encoded == null) {
            release(player);
            return;
        }

        // An upsert keyed on uuid keeps one row per player, so a second hold replaces the first
        // instead of adding to it.
        String sql = database.dialect().upsert("pending_attachments", "uuid, items_data, saved_at", "?, ?, ?",
                "uuid", "items_data", "saved_at");
        try (Connection con = database.connection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, player.toString());
            ps.setString(2, encoded);
            // Saved time is in epoch milliseconds.
            ps.setLong(3, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not park the attachments of " + player, e);
        }
    }

    /**
     * Forgets whatever the player was holding.
     */
    public void release(@NotNull UUID player) {
        try (Connection con = database.connection();
             PreparedStatement ps = con.prepareStatement("DELETE FROM pending_attachments WHERE uuid = ?")) {
            ps.setString(1, player.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not clear the parked attachments of " + player, e);
        }
    }

    /**
     * Returns the held stacks to the player, leftovers falling at their feet if their
     * inventory is full. The lookup runs off the main thread; the inventory is only touched
     * back on the main thread, and only while the player is still online.
     */
    public void restore(@NotNull Player player) {
        // The database lookup runs on an async task so the main thread never waits on it.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            String encoded = read(player.getUniqueId());
            if (encoded == null) return;

            // The inventory and world are touched only from this main-thread task.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // A player who left before this ran keeps the row, so the next restore can still
                // return the items.
                if (!player.isOnline()) return;

                ItemStack[] items = codec.decode(encoded);
                // The row is cleared before the items are given, so a second restore cannot hand
                // them out again. A decode that yields nothing still clears the row.
                release(player.getUniqueId());
                if (items.length == 0) return;

                // addItem returns only the stacks that did not fit. Each one is dropped at the
                // player's location.
                Map<Integer, ItemStack> leftover = player.getInventory().addItem(items);
                for (ItemStack dropped : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), dropped);
                }
                plugin.getLogger().info("Returned " + items.length + " unsent attachment stacks to " + player.getName() + ".");
            });
        });
    }

    private @Nullable String read(UUID player) {
        try (Connection con = database.connection();
             PreparedStatement ps = con.prepareStatement("SELECT items_data FROM pending_attachments WHERE uuid = ?")) {
            ps.setString(1, player.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Null when the player has no row.
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not read the parked attachments of " + player, e);
            // A failed read counts as nothing held, and the row is left in place.
            return null;
        }
    }
}
