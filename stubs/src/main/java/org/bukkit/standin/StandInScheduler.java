// Stand-in for the Bukkit scheduler: tasks on a virtual tick clock, driven by the host.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * A scheduler on a virtual clock. Nothing runs by itself: the host calls {@link #runUntilIdle()} after each input
 * line and {@link #advance(long)} to let time pass. Main-thread tasks run on the host's thread; an asynchronous
 * task runs on a worker thread and is awaited before the next task starts, so everything runs in a fixed order:
 * by due tick, then by submission. The clock never runs ahead of the wall clock: a tick takes at least 50 ms of
 * real time, so deadlines measured in real time hold.
 */
public final class StandInScheduler implements BukkitScheduler {

    private static final long TICK_MILLIS = 50;
    /** How far {@link #runUntilIdle()} moves the clock to finish short deferrals. */
    private static final long IDLE_LOOKAHEAD_TICKS = 20;
    private static final long ASYNC_WAIT_MILLIS = 30_000;

    private final TreeSet<Task> queue = new TreeSet<>(
            Comparator.comparingLong((Task task) -> task.due).thenComparingLong(task -> task.seq));
    private long tick;
    private long seq;
    private int nextId = 1;

    @Override
    public @NotNull BukkitTask runTask(@NotNull Plugin plugin, @NotNull Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public @NotNull BukkitTask runTaskLater(@NotNull Plugin plugin, @NotNull Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public @NotNull BukkitTask runTaskTimer(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public @NotNull BukkitTask runTaskAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public @NotNull BukkitTask runTaskTimerAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay,
            long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public synchronized void cancelTasks(@NotNull Plugin plugin) {
        for (Task task : queue) {
            if (task.owner == plugin) {
                task.cancelled = true;
            }
        }
        queue.removeIf(task -> task.cancelled);
    }

    /**
     * Runs everything due now (and what that schedules for now) until nothing is due; then moves the clock tick
     * by tick while a one-shot task is due within the next {@value #IDLE_LOOKAHEAD_TICKS} ticks, so short
     * deferrals ("on the next tick") finish too.
     */
    public void runUntilIdle() {
        long start = tick;
        long startNanos = System.nanoTime();
        drain();
        while (hasOneShotDueBy(start + IDLE_LOOKAHEAD_TICKS)) {
            pace(startNanos, tick + 1 - start);
            tick++;
            drain();
        }
    }

    /** Lets {@code ticks} ticks pass one by one, running what is due on each, repeating timers included. */
    public void advance(long ticks) {
        long startNanos = System.nanoTime();
        drain();
        for (long i = 1; i <= ticks; i++) {
            pace(startNanos, i);
            tick++;
            drain();
        }
    }

    /** Drops every task. */
    synchronized void shutdown() {
        queue.clear();
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay,
            long period) {
        Task task = new Task(nextId++, plugin, runnable, sync, period == 0 ? 1 : Math.max(-1, period));
        task.due = tick + Math.max(0, delay);
        task.seq = seq++;
        queue.add(task);
        return task;
    }

    /** Runs due tasks until none is due at the current tick; a repeating task is queued again first. */
    private void drain() {
        while (true) {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                while (!queue.isEmpty() && queue.first().due <= tick) {
                    Task task = queue.pollFirst();
                    due.add(task);
                    if (task.period > 0) {
                        task.due = tick + task.period;
                        queue.add(task);
                    }
                }
            }
            if (due.isEmpty()) {
                return;
            }
            for (Task task : due) {
                if (!task.cancelled) {
                    run(task);
                }
            }
        }
    }

    private void run(Task task) {
        if (task.sync) {
            execute(task);
            return;
        }
        Thread worker = Thread.ofPlatform().name("Async Worker #" + task.id).daemon().start(() -> execute(task));
        try {
            worker.join(ASYNC_WAIT_MILLIS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void execute(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable thrown) {
            task.owner.getLogger().log(Level.WARNING, "Plugin " + task.owner.getName()
                    + " threw an exception while executing task " + task.id, thrown);
        }
    }

    private synchronized boolean hasOneShotDueBy(long limit) {
        return queue.stream().anyMatch(task -> task.due <= limit && task.period < 0);
    }

    /** Waits until {@code ticks} ticks of real time have passed since {@code startNanos}. */
    private void pace(long startNanos, long ticks) {
        long wait = startNanos + TimeUnit.MILLISECONDS.toNanos(ticks * TICK_MILLIS) - System.nanoTime();
        if (wait > 0) {
            try {
                TimeUnit.NANOSECONDS.sleep(wait);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long due;
        private long seq;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (StandInScheduler.this) {
                queue.remove(this);
            }
        }
    }
}
