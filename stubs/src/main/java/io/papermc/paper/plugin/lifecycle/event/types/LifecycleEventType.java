// Stand-in for the Paper API (io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType).
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;

/** A kind of lifecycle event, fired to handlers of owners of type {@code O}. */
public interface LifecycleEventType<O extends LifecycleEventOwner, E extends LifecycleEvent> {
}
