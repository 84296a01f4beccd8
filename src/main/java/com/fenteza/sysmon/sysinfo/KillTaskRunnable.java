/*
 * Ends a single process chosen from the context menu. It returns early for a null task, a task
 * without a package name, or this app's own package. Otherwise it kills the process through
 * owner.removeTask, posts a full reload, and shows progress while the work runs.
 */
package com.fenteza.sysmon.sysinfo;

import com.fenteza.sysmon.model.ProcessInfo;

final class KillTaskRunnable implements Runnable {
	
	final TaskListFragment owner;
	private final ProcessInfo task;

	KillTaskRunnable(TaskListFragment owner, ProcessInfo task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		if (task == null || task.packageName == null || task.packageName.equals(owner.getActivity().getPackageName()))
			return;
		owner.showProgress();
		owner.removeTask(task);
		owner.post(owner.autoRefreshTask, false);
		owner.hideProgress();
	}
}
