/*
 * Lists installed packages, narrowed by a text filter, and can refresh them on a timer.
 * refreshTask re-runs currentFilter on the executor. FilterPackagesTask builds the list and
 * UpdatePackagesTask refills the packages list in place on the UI thread. onDataLoaded then
 * schedules the next refreshTask refreshPeriod seconds later. Settings are reread from the default
 * shared preferences on attach, on resume, and when either auto-refresh key changes.
 */
package com.fenteza.sysmon.sysinfo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.adapters.PackageListAdapter;
import com.fenteza.sysmon.model.AppEntry;
import com.fenteza.sysmon.util.PackageLister;
import com.fenteza.sysmon.util.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PackageListFragment extends ProgressFragment implements
        AdapterView.OnItemClickListener {

	List<AppEntry> packages;
	boolean autoRefresh;
	// refresh period in seconds
	long refreshPeriod;

	private ListView listView = null;
	PackageListAdapter adapter = null;
	String currentFilter = "";
	private Button searchButton;
	private EditText filterInput;
	/**
	 * A single Runnable instance is reused for every post, so removeCallback and
	 * postWithDelay(..., true) can find and replace a pending refresh.
	 */
	protected Runnable refreshTask = new ReapplyFilterTask(this);

	@Override
	public void attach(Activity act, View root) {
		super.attach(act, root);

		progressBar = (ProgressBar) getRootView().findViewById(
		        R.id.packages_list_frame_progress);

		// Kept across re-attachment because UpdatePackagesTask refills this same list object.
		if (packages == null) {
			packages = new ArrayList<AppEntry>();
		}

		searchButton = (Button) getRootView().findViewById(R.id.search_button);
		searchButton.setOnClickListener(new SearchClickListener(this));

		filterInput = (EditText) getRootView().findViewById(R.id.filter_txt);
		filterInput.addTextChangedListener(new FilterWatcher(this));
		listView = (ListView) getRootView().findViewById(R.id.pkg_list);
		listView.setItemsCanFocus(false);

		adapter = new PackageListAdapter(getActivity(), packages);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
	        long id) {
		AppEntry pk = (AppEntry) parent.getItemAtPosition(position);
		if (pk != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// super.onResume has already cleared callbacks and set resumed. A non-empty list only
		// re-arms the timer; an empty one loads at once.
		if ((adapter != null) && adapter.getCount() > 0) {
			onDataLoaded();
		} else {
			postNow(refreshTask);
		}
	}

	@Override
	public void onStop() {
		// Overrides without calling super but clears callbacks the same way, so no refresh fires
		// while stopped.
		PackageUtils.clearCache(getActivity());
		removeAllCallbacks();
	}

	@Override
	public void onStart() {
		postNow(refreshTask);
	}

	@Override
	public void onLoadSettings() {
		if (getActivity() != null) {
			SharedPreferences prefs = PreferenceManager
			        .getDefaultSharedPreferences(getActivity());

			autoRefresh = prefs.getBoolean("autorefresh_packages_enable",
			        false);
			String period = prefs.getString("autorefresh_packages_period",
			        "10s");

			// Strings not listed here leave refreshPeriod as it was, which starts at 0. For
			// example "1m" gives 60, which ScheduleRefreshTask turns into 60000 ms.
			if (period.equals("5s")) {
				refreshPeriod = 5;
			} else if (period.equals("10s")) {
				refreshPeriod = 10;
			} else if (period.equals("30s")) {
				refreshPeriod = 30;
			} else if (period.equals("1m")) {
				refreshPeriod = 60;
			} else if (period.equals("5m")) {
				refreshPeriod = 300;
			}
		}
	}

	@Override
	protected void onDataLoaded() {
		// Only re-arms while resumed, so a load that finishes after onPause does not restart the
		// timer.
		if (isResumed() && getActivity() != null) {
			getActivity()
			        .runOnUiThread(new ScheduleRefreshTask(this));
		}
	}

	void applyFilter(String filter) {
		runInBackground(new FilterPackagesTask(this, filter));
	}

	/**
	 * Runs on the executor thread and rebuilds the list from scratch on each call. A null text
	 * throws at toString.
	 */
	protected List<AppEntry> filterPackages(CharSequence text) {
		showProgress();
		List<AppEntry> apps = new ArrayList<AppEntry>();

		PackageLister.syncInstalledApps(getActivity(), apps);

		// Matching ignores case. With filter "Map", an entry named "Photo Maps" is kept. Entries
		// that are null, or whose name or key is null, are always kept. An empty filter keeps
		// everything.
		CharSequence cs = text.toString().toLowerCase();
		if (cs != null && cs.toString().length() > 0) {
			Iterator<AppEntry> iter = apps.iterator();
			while (iter.hasNext()) {
				AppEntry pk = iter.next();

				if (pk != null) {
					if (pk.name != null && pk.key != null) {
						if (!pk.name.toLowerCase().contains(cs)
						        && !pk.key.toLowerCase().contains(cs)) {
							iter.remove();
						}
					}
				}
			}
		}

		// Sorted by AppEntry's natural ordering.
		Collections.sort(apps);

		return apps;
	}

	protected void showPackages(List<AppEntry> packages) {
		if (getActivity() != null) {
			// UpdatePackagesTask clears this list after copying it.
			getActivity().runOnUiThread(new UpdatePackagesTask(this, packages));
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	        String key) {
		if (key.equals("autorefresh_packages_enable")
		        || key.equals("autorefresh_packages_period")) {
			this.onLoadSettings();
			// Replaces any pending refresh and runs one 100 ms later, so the new period or on/off
			// setting takes effect on the next schedule.
			postWithDelay(refreshTask, 100, true);
		}
	}
}
