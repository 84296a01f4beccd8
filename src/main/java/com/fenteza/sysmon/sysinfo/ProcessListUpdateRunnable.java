/*
 * Replaces the fragment's task list with the contents of newList, then empties newList and
 * refreshes the adapter.
 */
package com.fenteza.sysmon.sysinfo;

import java.util.List;

class ProcessListUpdateRunnable implements Runnable {
	final TaskListFragment owner;
	private final List newList;
	ProcessListUpdateRunnable(TaskListFragment owner, List newList) { 
		this.owner = owner;
		this.newList = newList;
	}
	public void run() {
		owner.tasks.clear();
    	owner.tasks.addAll(newList);
		newList.clear();
        owner.refreshAdapter();
	}
}
