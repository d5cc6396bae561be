// Stand-in for the Bukkit/Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks run on the next tick, that is when the server calls runPendingTasks. */
public class BukkitScheduler {
    private final Queue<Runnable> pending = new ArrayDeque<>();

    public synchronized void runTask(JavaPlugin plugin, Runnable task) {
        pending.add(task);
    }

    public void runPendingTasks() {
        Runnable task;
        while ((task = poll()) != null) {
            task.run();
        }
    }

    private synchronized Runnable poll() {
        return pending.poll();
    }
}
