// Stand-in for the Bukkit API (org.bukkit.event.EventPriority): the order handlers run in.
package org.bukkit.event;

/** Handler order: LOWEST runs first, MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
