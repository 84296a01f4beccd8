/*
 * When owner.cancelIfAttached accepts the shared auto-refresh task, reposts that task with a delay
 * of 100, printing any exception it throws.
 */
package com.fenteza.sysmon.sysinfo;

final class DelayedAutoRefreshTask implements Runnable {
	
	final TaskListFragment owner;

	DelayedAutoRefreshTask(TaskListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.cancelIfAttached(owner.autoRefreshTask)) {
			try {
				owner.postWithDelay(owner.autoRefreshTask, 100, false);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
