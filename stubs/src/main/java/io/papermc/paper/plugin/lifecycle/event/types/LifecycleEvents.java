// Stand-in for the Paper API (io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents): the event types.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;

/** The lifecycle event types plugins register handlers for. */
public final class LifecycleEvents {

    /** Fired when commands are registered; the registrar is the server's {@link Commands}. */
    public static final LifecycleEventType<LifecycleEventOwner, RegistrarEvent<Commands>> COMMANDS =
            new LifecycleEventType<>() {
            };

    private LifecycleEvents() {
    }
}
