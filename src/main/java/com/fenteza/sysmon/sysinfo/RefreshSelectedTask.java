/*
 * Sets every non-system process to the select-all box's state and shows the updated list between
 * progress calls. This runs in the background only when owner.cancelIfAttached accepts the
 * auto-refresh task. With auto-refresh on, it then reposts that task after a delay of 10.
 */
package com.fenteza.sysmon.sysinfo;

import com.fenteza.sysmon.model.ProcessInfo;

import java.util.List;

final class RefreshSelectedTask implements Runnable {
	
	final TaskListFragment owner;

	RefreshSelectedTask(TaskListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		
		if (owner.cancelIfAttached(owner.autoRefreshTask)) {
			owner.showProgress();
			final List<ProcessInfo> devTasks = owner.loadSelectedTasks();
			owner.showTasks(devTasks);
			owner.hideProgress();
			if (owner.autoRefresh) {
				owner.postWithDelay(owner.autoRefreshTask, 10, false);
			}
		}
	}
}
