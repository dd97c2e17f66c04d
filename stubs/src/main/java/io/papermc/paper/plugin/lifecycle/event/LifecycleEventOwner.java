// Stand-in for the Paper API (io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner): who owns handlers.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.jetbrains.annotations.NotNull;

/** The owner of lifecycle handlers: a plugin. */
public interface LifecycleEventOwner {

    @NotNull PluginMeta getPluginMeta();
}
