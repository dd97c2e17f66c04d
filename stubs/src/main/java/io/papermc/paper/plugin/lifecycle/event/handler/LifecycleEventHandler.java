// Stand-in for the Paper API (io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler).
package io.papermc.paper.plugin.lifecycle.event.handler;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import org.jetbrains.annotations.NotNull;

/** A handler of a lifecycle event. */
@FunctionalInterface
public interface LifecycleEventHandler<E extends LifecycleEvent> {

    void run(@NotNull E event);
}
