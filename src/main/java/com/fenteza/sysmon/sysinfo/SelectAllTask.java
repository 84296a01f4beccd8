/*
 * Runnable that lets TaskListFragment's refreshSelected be posted and run later.
 */
package com.fenteza.sysmon.sysinfo;

class SelectAllTask implements Runnable {
	final TaskListFragment owner;
	SelectAllTask(TaskListFragment owner) { this.owner = owner; }
	/**
	 * When posted, runs the owning fragment's refreshSelected.
	 */
	public void run() {
		owner.refreshSelected();
	}
}
