package com.fenteza.sysmon.sysinfo;

import com.fenteza.sysmon.MainActivity;
import com.fenteza.sysmon.util.CpuInfo;
import com.fenteza.sysmon.util.SysMonController;
import com.fenteza.sysmon.util.SystemInfo;

/**
 * Perform refresh of data in background (off the UI thread)
 */
public class RefreshTask implements Runnable
{
	final WidgetUpdater owner;
	
	public RefreshTask (WidgetUpdater v) {
		owner = v;
	}
	
	public void run()
	{
		if (owner.context != null) 
		{
			// With no widgets and no notification the run ends without onDataLoaded, so nothing
			// further is scheduled until scheduleRefresh is called again.
			if (owner.hasActiveWidgets(owner.context))
			{
				// Must come before sampling, because the sample methods assume non-null holders
				// and histories no longer than historySize.
				owner.trimHistory(owner.context);

				// Notification modes: 2 = cpu, 3 = memory, 4 = cpu and memory in turn
				if (owner.hasCpuWidget || owner.hasSysMonWidget
					|| (owner.displayMode == 2)
					|| (owner.displayMode == 4
					&& SystemInfo.refreshPaused))
				{
					// Sample cpu usage before and after a one second pause
					owner.cpuData = CpuInfo.measureCpuUsage(owner.cpuData);

					// On interrupt, one more sample is taken and the run returns without scaling,
					// drawing or scheduling the next refresh, which ends the cycle.
					try {
						Thread.sleep(1000);		// Sleep for 1 sec, off UI Thread
					} catch (InterruptedException e) {
						e.printStackTrace();
						owner.cpuData = CpuInfo.measureCpuUsage(owner.cpuData);		// Sample once more and stop
						return;
					}
					
					owner.cpuData = CpuInfo.measureCpuUsage(owner.cpuData);
					
					// Compute overall cpu usage percentage on multicore systems
					// NB: Values over 100% indicate process activity is scheduled for multiple cores
					owner.cpuData.usage = owner.cpuData.usage / (float) CpuInfo.getCoreCount();
					// Example of the division above: 4 cores and a raw value of 1.8 give 0.45.
					// Results above 1 are clamped so the history stays within 0-100.
					if (owner.cpuData.usage > 1)
						owner.cpuData.usage = 1;
					owner.sampleCpuUsage();
				}
				
				if (owner.hasSysMonWidget || owner.hasMemWidget
					|| (owner.displayMode == 3)
					|| (owner.displayMode == 4
					&& !SystemInfo.refreshPaused))
				{
					// Sample memory usage
					owner.sampleMemoryUsage(owner.context);
				}

				if (owner.hasSysMonWidget || owner.hasBatteryWidget)
				{
					owner.sampleBatteryLevel(owner.context);
				}
				
				// Read storage usage for the summary widget
				if (owner.hasSysMonWidget)
				{
					owner.readMemoryStats();
				}
				
				if (owner.hasSysMonWidget)
				{
					owner.updateSummaryWidgets(owner.context);
				}
				
				if (owner.hasCpuWidget)
				{
					owner.updateCpuWidgets(owner.context);
				}
				
				if (owner.hasMemWidget)
				{
					owner.updateMemoryWidgets(owner.context);
				}
				
				if (owner.hasBatteryWidget)
				{
					owner.updateBatteryWidgets(owner.context);
				}
				
				if (owner.displayMode > 1)
				{
					SysMonController.updateNotification(owner.cpuData, owner.memData, owner.context, owner.displayMode, MainActivity.class);
				}
				
				if (owner.displayMode == 4)
				{
					// Mode 4 alternates between runs: cpu is sampled while refreshPaused is true,
					// and memory on the next run after the flag flips.
					SystemInfo.refreshPaused = !SystemInfo.refreshPaused;
				}
				
				owner.onDataLoaded();
			}
		}
	}
}
