/*
 * Runnable that queues TaskListFragment's auto-refresh task again after the refresh period.
 */
package com.fenteza.sysmon.sysinfo;

class ScheduleAutoRefreshTask implements Runnable {
	final TaskListFragment owner;
	ScheduleAutoRefreshTask(TaskListFragment owner) { this.owner = owner; }
	/**
	 * The 1000L literal makes the product long, so a large period cannot overflow int.
	 */
	public void run() {
       // Reschedules the auto-refresh task after refreshPeriod seconds, converted to milliseconds.
       owner.postWithDelay(owner.autoRefreshTask, owner.refreshPeriod * 1000L, false);
	}
}
