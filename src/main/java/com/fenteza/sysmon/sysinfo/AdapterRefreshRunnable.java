/*
 * Notifies the fragment's adapter that its data changed, doing nothing while no adapter exists.
 */
package com.fenteza.sysmon.sysinfo;

class AdapterRefreshRunnable implements Runnable {
	final TaskListFragment owner;
	AdapterRefreshRunnable(TaskListFragment owner) { this.owner = owner; }
	public void run() {
		if (owner.adapter != null) {
			owner.adapter.notifyDataSetChanged();
		}
	}
}
