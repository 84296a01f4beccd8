/*
 * Starts a fresh RefreshTask on the owner's background runner each run.
 */
package com.fenteza.sysmon.sysinfo;

class RefreshLauncher implements Runnable
{
	final WidgetUpdater owner;
	
	RefreshLauncher (WidgetUpdater v) {
		owner = v;
	}
	
	public void run()
	{
		owner.runInBackground(new RefreshTask(owner));
	}
}
