package com.fenteza.sysmon.sysinfo;

/**
 * Posted task for a full visible reload that also updates memory and battery in the title bar.
 */
final class AutoRefreshTask implements Runnable {
	
	final TaskListFragment owner;

	AutoRefreshTask(TaskListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refreshAll(false, true, true);
	}
}
