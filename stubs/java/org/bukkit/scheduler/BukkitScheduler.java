// Stand-in of Bukkit's scheduler: tasks run on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	public static class Task {
		public final Runnable runnable;
		public final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	public final List<Task> tasks = new ArrayList<Task>();
	private long ticks;

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(runnable, ticks + delay, Math.max(period, 1)));
		return tasks.size();
	}

	/**
	 * Time advances only through tick(), unlike Bukkit, whose server loop drives tasks.
	 */
	public void tick() {
		ticks++;
		for (Task task : tasks) {
			if (ticks >= task.next) {
				task.next += task.period;
				task.runnable.run();
			}
		}
	}
}
