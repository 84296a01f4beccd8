/*
 * Runnable that carries the whole removal sequence on TaskListFragment: it cancels auto-refresh,
 * kills the tasks, redraws the list and reschedules.
 */
package com.fenteza.sysmon.sysinfo;

import com.fenteza.sysmon.model.ProcessInfo;

import java.util.List;

/**
 * Ends every selected task, then reloads. Does nothing unless at least one package is stored as
 * "true".
 */
final class RemoveSelectedTask implements Runnable {
	
	final TaskListFragment owner;
	

	RemoveSelectedTask(TaskListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Everything below runs only if cancelling the pending auto-refresh returns true.
		if (owner.cancelIfAttached(owner.autoRefreshTask)) {
			// Selections are stored as strings, so the check looks for the string "true".
			if (owner.selectionStates.values().contains("true")) {
				owner.showProgress();
				final List<ProcessInfo> devTasks = owner.killSelectedTasks();
				owner.showTasks(devTasks);
				// Killed entries are gone, so the select-all box no longer applies.
				owner.setSelectAllChecked(false);
				owner.hideProgress();
				// The auto-refresh cancelled above is posted again 100 ms later, and only when
				// auto-refresh is on.
				if (owner.autoRefresh) {
					owner.postWithDelay(owner.autoRefreshTask, 100, false);
				}
			}
		}
	}
}
