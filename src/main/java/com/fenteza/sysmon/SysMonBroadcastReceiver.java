/*
 * Handles three broadcasts. After boot it starts the statistics service and reschedules
 * auto-close, then stops the service again unless autostart is on. A clear-memory request runs a
 * BackgroundUpdateTask, first cancelling the one this receiver started before. A package removal
 * is resent under the app's own action with the package name.
 */
package com.fenteza.sysmon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fenteza.sysmon.util.SysMonController;
import com.fenteza.sysmon.util.SystemInfo;

public class SysMonBroadcastReceiver extends BroadcastReceiver {
	static final Object lock = new Object();
	private BackgroundUpdateTask refreshTask = null;
	
	/**
	 * onReceive - receive intents
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean doAutoStart;

		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			doAutoStart = prefs.getBoolean("autostart_enable", false);

			SysMonController.ensureStatisticsServiceRunning(context);
			rescheduleAutoKill(context);

			// autostart_enable defaults to false when unset, so the service is stopped on boot
			// unless the user turned autostart on.
			if (!doAutoStart) {
				SysMonController.stopStatisticsService(context);
			}
		} else if(intent.getAction().equals(SystemInfo.ACTION_CLEAR_MEMORY)) {
			// Without the extra the clear type stays the first type; only the second type also
			// reschedules auto-close.
			int clearType = SystemInfo.CLEAR_TYPE_FIRST;
			if (intent.hasExtra(SystemInfo.EXTRA_CLEAR_MEMORY_TYPE)) {
				final Bundle extras = intent.getExtras();
				clearType = extras.getInt(SystemInfo.EXTRA_CLEAR_MEMORY_TYPE);
			}
			// Reschedule autokill if the type is second
			if (clearType == SystemInfo.CLEAR_TYPE_SECOND) {
				rescheduleAutoKill(context);
			}
			// cancel the previous background task
			if(refreshTask != null) refreshTask.cancel(false);

			refreshTask = new BackgroundUpdateTask(this);
			
			refreshTask.execute(context, clearType);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// The data URI's scheme-specific part is the package name, for example
			// package:com.example.app gives com.example.app.
			String pkgName = intent.getData().getSchemeSpecificPart();
			Intent intentResponse = new Intent(SystemInfo.ACTION_PACKAGE_REMOVED);
			intentResponse.putExtra(SystemInfo.EXTRA_PACKAGE_NAME, pkgName);
			context.sendBroadcast(intentResponse);
		}
	}

	/**
	 * Reads the enable flag, next time and period from stored preferences and passes them to the
	 * same scheduleAutoClose call that MainActivity uses.
	 */
	private void rescheduleAutoKill(Context context) {
		boolean enabled = 
			com.fenteza.sysmon.util.Preferences.isAutoKillEnabled(context);
		
		SysMonController.scheduleAutoClose(context, 
				com.fenteza.sysmon.util.Preferences.getAutoCloseNextTime(context), 
				com.fenteza.sysmon.util.Preferences.getAutoKillPeriodSeconds(context), enabled);
	}	
}
