// Stand-in for the Bukkit 1.8 API (stubs/): only what TNTRun calls; the server behind it is host.Host.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
	void cancelTask(int taskId);
	void cancelAllTasks();
}
