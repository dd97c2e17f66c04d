// Stand-in for the Paper API (io.papermc.paper.plugin.lifecycle.event.registrar.Registrar).
package io.papermc.paper.plugin.lifecycle.event.registrar;

/** Something a registrar event hands out to register things with, e.g. commands. */
public interface Registrar {
}
