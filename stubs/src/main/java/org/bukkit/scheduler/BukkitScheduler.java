// Stand-in for the Paper server API: runs plug-in tasks on server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /** A delay below one tick runs at the next tick, as on a real server. */
    private BukkitTask schedule(Plugin plugin, Consumer<BukkitTask> body, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, body, currentTick + Math.max(1, delay), Math.max(0, period));
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    public void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        schedule(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), delay, 0);
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) if (t.getOwner() == plugin) t.cancel();
    }

    /** One tick: every task due now runs once, in the order it was scheduled; a task that throws is reported. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            try {
                t.runIfDue(currentTick);
            } catch (RuntimeException e) {
                Bukkit.getServer().print("Task #" + t.getTaskId() + " for " + t.getOwner().getName()
                        + " generated an exception: " + e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
