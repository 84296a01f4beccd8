package com.fenteza.sysmon.sysinfo;

/**
 * Bound to the remove button: kills the selected tasks.
 */
final class RefreshButtonTask implements Runnable {
	
	final TaskListFragment owner;

	RefreshButtonTask(TaskListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refreshTasks();
	}
}
