// Stand-in for the Paper API (io.papermc.paper.registry.RegistryBuilderFactory): hands out registry builders.
package io.papermc.paper.registry;

import org.jetbrains.annotations.NotNull;

/** Hands out the builder for a new registry value. */
public interface RegistryBuilderFactory<T, B extends RegistryBuilder<T>> {

    @NotNull B empty();
}
