// Stand-in for the Bukkit API (org.bukkit.event.Event): the base of every event.
package org.bukkit.event;

/** An event the plugin manager passes to listeners. */
public abstract class Event {
}
