/*
 * Sets the owner's select-all checkbox to the stored value and skips a null box;
 * setSelectAllChecked queues it on the UI thread.
 */
package com.fenteza.sysmon.sysinfo;

final class SetCheckedTask implements Runnable {
	
	final TaskListFragment owner;
	private final boolean value;

	SetCheckedTask(TaskListFragment owner, boolean value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run() {
		if (owner.selectAllCheck != null) {
			owner.selectAllCheck.setChecked(value);
		}
	}
}
