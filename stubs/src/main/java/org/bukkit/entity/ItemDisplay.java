// Stand-in for the Bukkit API (org.bukkit.entity.ItemDisplay): a floating item.
package org.bukkit.entity;

/** A display showing an item (here: the base entity of a model). */
public interface ItemDisplay extends Display {
}
