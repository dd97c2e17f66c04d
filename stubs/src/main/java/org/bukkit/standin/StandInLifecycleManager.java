// Stand-in for Paper's lifecycle event manager: the handlers a plugin registered, by event type.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** Stores a plugin's lifecycle handlers; the server runs them with {@link #fire}. */
public final class StandInLifecycleManager implements LifecycleEventManager<Plugin> {

    private final Map<LifecycleEventType<?, ?>, List<LifecycleEventHandler<?>>> handlers = new ConcurrentHashMap<>();

    @Override
    public <E extends LifecycleEvent> void registerEventHandler(
            @NotNull LifecycleEventType<? super Plugin, ? extends E> eventType,
            @NotNull LifecycleEventHandler<? super E> eventHandler) {
        handlers.computeIfAbsent(eventType, type -> new ArrayList<>()).add(eventHandler);
    }

    /** Runs every handler registered for the type, in registration order. */
    @SuppressWarnings("unchecked")
    <E extends LifecycleEvent> void fire(@NotNull LifecycleEventType<?, E> type, @NotNull E event) {
        for (LifecycleEventHandler<?> handler : handlers.getOrDefault(type, List.of())) {
            ((LifecycleEventHandler<E>) handler).run(event);
        }
    }
}
