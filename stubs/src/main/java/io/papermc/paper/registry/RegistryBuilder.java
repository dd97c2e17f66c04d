// Stand-in for the Paper API (io.papermc.paper.registry.RegistryBuilder): a builder of a registry value.
package io.papermc.paper.registry;

/** Builds a value of type {@code T}. */
public interface RegistryBuilder<T> {
}
