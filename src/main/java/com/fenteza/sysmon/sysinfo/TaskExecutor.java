/*
 * Wraps a single-thread executor, so background tasks run one at a time in submission order. It is
 * never recreated: after shutdown, execute silently drops tasks. shutdown lets queued work finish
 * but blocks the caller for at most 10 seconds.
 */
package com.fenteza.sysmon.sysinfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	private ExecutorService executor;

	public TaskExecutor() {
		executor = Executors.newSingleThreadExecutor();
	}

	public void execute(Runnable runnable) {
		if (executor != null && !executor.isShutdown()
		        && !executor.isTerminated()) {
			executor.execute(runnable);
		}
	}

	public void shutdown() {
		if (executor != null && !executor.isShutdown()
		        && !executor.isTerminated()) {
			executor.shutdown();
			try {
				executor.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so callers can still see the interruption.
				Thread.currentThread().interrupt();
			}
		}
	}
}
