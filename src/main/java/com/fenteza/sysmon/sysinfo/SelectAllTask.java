package com.fenteza.sysmon.sysinfo;

class RefreshRunnable implements Runnable {
	final TaskListFragment owner;
	RefreshRunnable(TaskListFragment owner) { this.owner = owner; }
	/**
	 * When posted, runs the owning fragment's refreshSelected.
	 */
	public void run() {
		owner.refreshSelected();
	}
}
