// Stand-in for the item registries of the custom-item plugins (Nexo, Oraxen, MythicMobs, ItemsAdder, ...).
package org.bukkit.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A custom-item plugin: item ids mapped to materials. Its items are stacks named after the id,
 * carrying the id in their persistent data under {@code <plugin>:id}.
 */
public class StandInItemPlugin extends JavaPlugin {

    private final Map<String, Material> items = new ConcurrentHashMap<>();

    /** Adds (or replaces) an item in the registry. */
    public void define(@NotNull String id, @NotNull Material material) {
        if (id.isBlank() || material.isAir()) {
            throw new IllegalArgumentException("An item needs an id and a material other than AIR");
        }
        items.put(id, material);
    }

    /** @return a new stack of the item of the enabled plugin {@code plugin}, or {@code null} */
    public static @Nullable ItemStack create(@NotNull String plugin, @Nullable String id) {
        StandInItemPlugin items = StandInPlugins.enabled(plugin, StandInItemPlugin.class);
        Material material = items == null || id == null ? null : items.items.get(id);
        if (material == null) {
            return null;
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(id));
        meta.getPersistentDataContainer().set(items.key(), PersistentDataType.STRING, id);
        item.setItemMeta(meta);
        return item;
    }

    /** @return the item id the enabled plugin {@code plugin} marked the stack with, or {@code null} */
    public static @Nullable String idOf(@NotNull String plugin, @Nullable ItemStack item) {
        StandInItemPlugin items = StandInPlugins.enabled(plugin, StandInItemPlugin.class);
        ItemMeta meta = items == null || item == null ? null : item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(items.key(), PersistentDataType.STRING);
    }

    private NamespacedKey key() {
        return new NamespacedKey(this, "id");
    }
}
