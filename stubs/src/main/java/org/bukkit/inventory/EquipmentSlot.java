// Stand-in for the Bukkit API (org.bukkit.inventory.EquipmentSlot): the hand of an interaction.
package org.bukkit.inventory;

/** An equipment slot; the stand-in player always acts with the main HAND. */
public enum EquipmentSlot {
    HAND
}
