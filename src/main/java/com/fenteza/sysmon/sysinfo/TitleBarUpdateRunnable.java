/*
 * Refreshes the fragment's memory and battery title-bar text and progress bars from its fields.
 * Each half runs only when its flag is set, and null views are skipped.
 */
package com.fenteza.sysmon.sysinfo;

import android.text.Html;

import com.fenteza.sysmon.R;

class TitleBarUpdateRunnable implements Runnable {
	final TaskListFragment owner;
	private final boolean updateMemory;
	private final boolean updateBattery;
	TitleBarUpdateRunnable(TaskListFragment owner, boolean updateMemory, boolean updateBattery) {
		this.owner = owner;
		this.updateMemory = updateMemory;
		this.updateBattery = updateBattery;
	}
	public void run() {
        if (updateMemory) {
        	if (owner.memoryText != null) {
    	        // Example: freeMemory 307200 is divided by 1024 to 300.0 and followed by the
    	        // megabytes string; Html.fromHtml applies any markup in the strings.
    	        owner.memoryText.setText(Html.fromHtml(new StringBuilder()
    	                .append(owner.getActivity().getString(R.string.titlebar_mem_str))
    	                .append(String.format(": %.1f" + owner.getActivity().getString(R.string.megabytes_str), owner.freeMemory / 1024.0))
    	                .toString()));
        	}
            if (owner.memoryProgress != null){
            	// The progress bar takes freeMemoryPercent truncated to an int.
            	owner.memoryProgress.setProgress((int) owner.freeMemoryPercent);
            }
        }
        if (updateBattery) {
        	if (owner.batteryText != null) {
	            // %.0f rounds, so a batteryLevel of 0.456 shows as 46%.
	            owner.batteryText.setText(Html.fromHtml(new StringBuilder()
	            		.append(owner.getActivity().getString(R.string.titlebar_battery_str))
	            		.append(String.format(": %.0f", owner.batteryLevel * 100.0F))
	            		.append("%")
	            		.toString()));
        	}
        	if (owner.batteryProgress != null){
	        	// The cast truncates, so the same 0.456 puts the bar at 45, one below the rounded
	        	// text.
	        	owner.batteryProgress.setProgress((int) (owner.batteryLevel * 100.0F));
        	}
        }
	}
}
