/*
 * Settings screen built from the preferences XML that enables or disables dependent options
 * according to their parent checkboxes. onCreate sets the initial state from the stored values,
 * because the change listener only sees later edits. onSharedPreferenceChanged applies the same
 * rules to each changed key, and also unchecks dependents and autostart where needed. The activity
 * registers itself as the listener in onCreate and unregisters in onDestroy.
 */
package com.fenteza.sysmon;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener
		(this);

		CheckBoxPreference programNotifyEnable = 
			(CheckBoxPreference) findPreference("program_notifications_enable");
		CheckBoxPreference cpuNotifyEnable = 
			(CheckBoxPreference) findPreference("cpu_notifications_enable");
		CheckBoxPreference memNotifyEnable = 
			(CheckBoxPreference) findPreference("mem_notifications_enable");

		CheckBoxPreference autoKillEnableCB = 
			(CheckBoxPreference) findPreference("autokill_enable");
		ListPreference autoKillPeriodLP = 
			(ListPreference) findPreference("autokill_period");
		CheckBoxPreference autoRefreshTasksEnableCB = 
			(CheckBoxPreference) findPreference("autorefresh_tasks_enable");
		CheckBoxPreference showInfoEnableCB = 
			(CheckBoxPreference) findPreference("show_info_tasks_enable");
		ListPreference autoRefreshTasksPeriodLP = 
			(ListPreference) findPreference("autorefresh_tasks_period");
		CheckBoxPreference autoRefreshPackagesEnableCB = 
			(CheckBoxPreference) findPreference("autorefresh_packages_enable");
		ListPreference autoRefreshPackagesPeriodLP = 
			(ListPreference) findPreference("autorefresh_packages_period");
		CheckBoxPreference autoRefreshSysinfoEnableCB = 
			(CheckBoxPreference) findPreference("autorefresh_sysinfo_enable");
		ListPreference autoRefreshSysinfoPeriodLP = 
			(ListPreference) findPreference("autorefresh_sysinfo_period");

		// The program-notification checkbox gates the CPU and memory notification options; each
		// dependent is made both selectable and enabled, or neither.
		if (programNotifyEnable.isChecked()) {
			cpuNotifyEnable.setSelectable(true);
			cpuNotifyEnable.setEnabled(true);
			memNotifyEnable.setSelectable(true);
			memNotifyEnable.setEnabled(true);
		} else {
			cpuNotifyEnable.setSelectable(false);
			cpuNotifyEnable.setEnabled(false);
			memNotifyEnable.setSelectable(false);
			memNotifyEnable.setEnabled(false);
		}	

		if (autoKillEnableCB.isChecked()) {
			autoKillPeriodLP.setSelectable(true);
			autoKillPeriodLP.setEnabled(true);
		} else {
			autoKillPeriodLP.setSelectable(false);
			autoKillPeriodLP.setEnabled(false);
		}

		// Task auto-refresh gates two options, the show-info checkbox and its period list.
		if (autoRefreshTasksEnableCB.isChecked()) {
			showInfoEnableCB.setSelectable(true);
			showInfoEnableCB.setEnabled(true);
			autoRefreshTasksPeriodLP.setSelectable(true);
			autoRefreshTasksPeriodLP.setEnabled(true);
		} else {
			showInfoEnableCB.setSelectable(false);
			showInfoEnableCB.setEnabled(false);
			autoRefreshTasksPeriodLP.setSelectable(false);
			autoRefreshTasksPeriodLP.setEnabled(false);
		}	

		if (autoRefreshPackagesEnableCB.isChecked()) {
			autoRefreshPackagesPeriodLP.setSelectable(true);
			autoRefreshPackagesPeriodLP.setEnabled(true);
		} else {
			autoRefreshPackagesPeriodLP.setSelectable(false);
			autoRefreshPackagesPeriodLP.setEnabled(false);
		}	

		if (autoRefreshSysinfoEnableCB.isChecked()) {
			autoRefreshSysinfoPeriodLP.setSelectable(true);
			autoRefreshSysinfoPeriodLP.setEnabled(true);
		} else {
			autoRefreshSysinfoPeriodLP.setSelectable(false);
			autoRefreshSysinfoPeriodLP.setEnabled(false);
		}	
	}
	
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// findPreference can return null for a key that is not on this screen. pref is cast only
		// inside branches for known checkbox keys.
		Preference pref = findPreference(key);
		
		// turn autostart off when no notification is enabled
		if (key.equals("autostart_enable") || 
				key.equals("program_notifications_enable") || 
				key.equals("cpu_notifications_enable") || 
				key.equals("mem_notifications_enable")) {
			CheckBoxPreference cb1 = (CheckBoxPreference) findPreference("autostart_enable");
			CheckBoxPreference cb2 = (CheckBoxPreference) findPreference("cpu_notifications_enable");
			CheckBoxPreference cb3 = (CheckBoxPreference) findPreference("mem_notifications_enable");
			CheckBoxPreference cb4 = (CheckBoxPreference) findPreference("program_notifications_enable");
			if (!(cb4.isChecked() || cb2.isChecked() || cb3.isChecked())) {
				cb1.setChecked(false);
			}
		}
		if (key.equals("program_notifications_enable")) {
			CheckBoxPreference cb1 = (CheckBoxPreference) findPreference("cpu_notifications_enable");
			CheckBoxPreference cb2 = (CheckBoxPreference) findPreference("mem_notifications_enable");
			CheckBoxPreference cb3 = (CheckBoxPreference) pref;
			if(cb3.isChecked()) {
				cb1.setSelectable(true);
				cb1.setEnabled(true);
				cb2.setSelectable(true);
				cb2.setEnabled(true);
			} else {
				// Unchecking the CPU and memory options stores the new values. That fires this
				// listener again with their keys and reruns the autostart test above.
				cb1.setChecked(false);
				cb1.setSelectable(false);
				cb1.setEnabled(false);
				cb2.setChecked(false);
				cb2.setSelectable(false);
				cb2.setEnabled(false);
			}
		}

		// The auto-close period is editable only while auto-close is enabled. MainActivity reacts
		// separately to these same keys by rescheduling.
		if (key.equals("autokill_enable")) {
			CheckBoxPreference cb1 = (CheckBoxPreference) pref;
			ListPreference lp = 
				(ListPreference) findPreference("autokill_period");
			if(cb1.isChecked()) {
				lp.setSelectable(true);
				lp.setEnabled(true);
			} else {
				lp.setSelectable(false);
				lp.setEnabled(false);
			}
		}

		if (key.equals("autorefresh_tasks_enable")) {
			CheckBoxPreference cb1 = (CheckBoxPreference) pref;
			CheckBoxPreference cb2 = 
				(CheckBoxPreference) findPreference("show_info_tasks_enable");
			ListPreference lp = 
				(ListPreference) findPreference("autorefresh_tasks_period");
			if(cb1.isChecked()) {
				cb2.setSelectable(true);
				cb2.setEnabled(true);
				lp.setSelectable(true);
				lp.setEnabled(true);
			} else {
				cb2.setSelectable(false);
				cb2.setEnabled(false);
				lp.setSelectable(false);
				lp.setEnabled(false);
			}
		}
		if (key.equals("autorefresh_packages_enable")) {
			CheckBoxPreference cb1 = (CheckBoxPreference) pref;
			ListPreference lp = 
				(ListPreference) findPreference("autorefresh_packages_period");
			if(cb1.isChecked()) {
				lp.setSelectable(true);
				lp.setEnabled(true);
			} else {
				lp.setSelectable(false);
				lp.setEnabled(false);
			}
		}
		// System info auto-refresh gates its period list, following the same rule as packages.
		if (key.equals("autorefresh_sysinfo_enable")) {
			CheckBoxPreference cb1 = (CheckBoxPreference) pref;
			ListPreference lp = 
				(ListPreference) findPreference("autorefresh_sysinfo_period");
			if(cb1.isChecked()) {
				lp.setSelectable(true);
				lp.setEnabled(true);
			} else {
				lp.setSelectable(false);
				lp.setEnabled(false);
			}
		}

	}
}
