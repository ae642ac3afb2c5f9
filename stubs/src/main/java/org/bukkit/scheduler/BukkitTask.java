// Stand-in for the Paper server API: a scheduled task, run on server ticks until it is cancelled.
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final int id;
    private final Plugin owner;
    private final Consumer<BukkitTask> body;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    BukkitTask(int id, Plugin owner, Consumer<BukkitTask> body, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.body = body;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() { return id; }

    public Plugin getOwner() { return owner; }

    public boolean isCancelled() { return cancelled; }

    public void cancel() { cancelled = true; }

    /** Runs the task if it is due at this tick; a one-shot task is done after that. */
    void runIfDue(long tick) {
        if (cancelled || nextRun > tick) return;
        if (period > 0) nextRun = tick + period;
        else cancelled = true;
        body.accept(this);
    }
}
