/*
 * Removes one process from the fragment's list and refreshes the adapter; List.remove matches with
 * ProcessInfo.equals, so package name and pid decide.
 */
package com.fenteza.sysmon.sysinfo;

import com.fenteza.sysmon.model.ProcessInfo;

class ProcessRemoveRunnable implements Runnable {
	final TaskListFragment owner;
	private final ProcessInfo process;
	ProcessRemoveRunnable(TaskListFragment owner, ProcessInfo process) { 
		this.owner = owner;
		this.process = process;
	}
	public void run() {
	    if (owner.tasks != null && owner.adapter != null) {
	    	owner.tasks.remove(process);
	    	owner.adapter.notifyDataSetChanged();
	    }
	}
}
