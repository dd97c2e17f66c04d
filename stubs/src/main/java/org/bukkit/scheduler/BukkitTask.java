// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask): a scheduled task.
package org.bukkit.scheduler;

/** A task handed to the scheduler. */
public interface BukkitTask {

    int getTaskId();

    boolean isCancelled();

    /** Stops further runs (a run in progress finishes). */
    void cancel();
}
