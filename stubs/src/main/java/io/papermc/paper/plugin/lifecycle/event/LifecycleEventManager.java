// Stand-in for the Paper API (io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager): handler registry.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import org.jetbrains.annotations.NotNull;

/** Where an owner registers the handlers the server runs each time a lifecycle event fires. */
public interface LifecycleEventManager<O extends LifecycleEventOwner> {

    <E extends LifecycleEvent> void registerEventHandler(@NotNull LifecycleEventType<? super O, ? extends E> eventType,
            @NotNull LifecycleEventHandler<? super E> eventHandler);
}
