/*
 * Runnable form of removeSelectedTasks, so the button action can be posted or handed on wherever a
 * Runnable is expected.
 */
package com.fenteza.sysmon.sysinfo;

/**
 * Bound to the remove button: kills the selected tasks.
 */
final class RemoveButtonTask implements Runnable {
	
	final TaskListFragment owner;

	RemoveButtonTask(TaskListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.removeSelectedTasks();
	}
}
