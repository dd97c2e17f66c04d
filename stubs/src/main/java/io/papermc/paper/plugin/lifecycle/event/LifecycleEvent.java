// Stand-in for the Paper API (io.papermc.paper.plugin.lifecycle.event.LifecycleEvent): a server lifecycle event.
package io.papermc.paper.plugin.lifecycle.event;

/** A lifecycle event, such as the one in which commands are registered. */
public interface LifecycleEvent {
}
