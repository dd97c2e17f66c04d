// Stand-in for the Paper API (io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent).
package io.papermc.paper.plugin.lifecycle.event.registrar;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import org.jetbrains.annotations.NotNull;

/** A lifecycle event that hands out a registrar. */
public interface RegistrarEvent<R extends Registrar> extends LifecycleEvent {

    @NotNull R registrar();
}
