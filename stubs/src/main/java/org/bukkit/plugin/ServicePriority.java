// Stand-in for the Bukkit API (org.bukkit.plugin.ServicePriority): the rank of a service provider.
package org.bukkit.plugin;

/** Which provider of a service wins: the highest. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
