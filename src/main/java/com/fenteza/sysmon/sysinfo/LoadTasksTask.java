/*
 * Background reload started by refreshAll, run only when owner.cancelIfAttached accepts the
 * auto-refresh task. A non-silent run shows progress, displays the sorted list and then hides
 * progress. A silent run skips all list work. Both kinds post the title bar update, and a
 * non-silent run with auto-refresh on then calls onDataLoaded.
 */
package com.fenteza.sysmon.sysinfo;

import com.fenteza.sysmon.model.ProcessInfo;

import java.util.List;

final class LoadTasksTask implements Runnable {
	
	final TaskListFragment owner;
	private final boolean silent;
	private final boolean updateMemory;
	private final boolean updateBattery;

	LoadTasksTask(TaskListFragment owner, boolean silent, boolean updateMemory, boolean updateBattery) {
		this.owner = owner;
		this.silent = silent;
		this.updateMemory = updateMemory;
		this.updateBattery = updateBattery;
	}

	@Override
	public void run() {
		if (owner.cancelIfAttached(owner.autoRefreshTask)) {
			if (!silent) {
				owner.showProgress();
			}
			// With silent set, loadTaskList updates the memory and battery stats and then returns
			// null, so only the title bar changes.
			final List<ProcessInfo> devTasks = owner.loadTaskList(silent);
			if (!silent) {
				owner.showTasks(devTasks);
			}
			owner.postUpdate(updateMemory, updateBattery);
			
			if (!silent) {
				owner.hideProgress();
			}
			if (!silent && owner.autoRefresh) {
				owner.onDataLoaded();
			}
		}
	}
}
