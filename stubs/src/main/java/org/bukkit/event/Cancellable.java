// Stand-in for the Bukkit API (org.bukkit.event.Cancellable): an event that can be cancelled.
package org.bukkit.event;

/** An event whose action a listener may cancel. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
