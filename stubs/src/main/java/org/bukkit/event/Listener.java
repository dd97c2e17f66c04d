// Stand-in for the Bukkit API (org.bukkit.event.Listener): a holder of event handler methods.
package org.bukkit.event;

/** Marks a class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
