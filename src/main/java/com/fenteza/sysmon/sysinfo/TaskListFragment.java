/*
 * Process list screen that loads running processes, lets the user select, kill, ignore or inspect
 * them, and shows free memory and battery level in the activity's title bar. Loading and killing
 * run through runInBackground in small Runnable classes that call back into this fragment, and
 * each method that touches views hands a Runnable to runOnUiThread. The shared state is tasks,
 * which backs the adapter, and selectionStates, which keeps each package's selection across
 * reloads so sortTasks can reapply it to freshly built entries. onStart and onResume post
 * autoRefreshTask, and onStop clears posted work.
 */
package com.fenteza.sysmon.sysinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.adapters.ProcessListAdapter;
import com.fenteza.sysmon.model.CpuStats;
import com.fenteza.sysmon.model.ProcessInfo;
import com.fenteza.sysmon.util.CpuInfo;
import com.fenteza.sysmon.util.IgnoreList;
import com.fenteza.sysmon.util.MemInfo;
import com.fenteza.sysmon.util.NumberFormats;
import com.fenteza.sysmon.util.ProcessHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskListFragment extends ProgressFragment implements MenuItem.OnMenuItemClickListener,
View.OnClickListener, View.OnCreateContextMenuListener, OnItemClickListener, NumberFormats {

	private Button removeButton;
	private Button refreshButton;

	/**
	 * Row whose context menu was opened last; onMenuItemClick compares it with the clicked row and
	 * clears it after a match.
	 */
	private ProcessInfo selectedTask;

	/**
	 * Read from preferences in onLoadSettings; LoadTasksTask and RefreshSelectedTask check it
	 * before continuing the refresh cycle.
	 */
	boolean autoRefresh;
	/**
	 * When true, sortTasks reads per-process memory and CPU figures; it is also passed to every
	 * ProcessHelper.updateProcessList call.
	 */
	private boolean showInfo;

	private ListView taskList = null;
	CheckBox selectAllCheck = null;
	/**
	 * Backs the adapter and is created once in attach; the loading methods here work on copies of
	 * it and return new lists.
	 */
	List<ProcessInfo> tasks = null;
	// package name -> "true" / "false" selection state
	Map<String, String> selectionStates = null;
	ProcessListAdapter adapter = null;

	/**
	 * Auto-refresh interval in seconds as set by onLoadSettings; it stays 10 unless the stored
	 * period matches a known string.
	 */
	long refreshPeriod = 10;

	/**
	 * Filled by updateMemoryStats from MemInfo on the background thread that runs the load.
	 */
	double freeMemory = 0.0;
	double freeMemoryPercent = 0.0;
	float batteryLevel = 0.0f;

	TextView memoryText;
	ProgressBar memoryProgress;

	TextView batteryText;
	ProgressBar batteryProgress;

	/**
	 * Single shared instance; the lifecycle methods, the Runnable classes and the preference
	 * listener all post or pass this same object.
	 */
	public Runnable autoRefreshTask = new AutoRefreshTask(this);
	/**
	 * Runs removeSelectedTasks, which kills the selected non-system processes.
	 */
	private Runnable removeButtonTask = new RemoveButtonTask(this);
	/**
	 * The refresh button and ignore-list changes post this, which reposts autoRefreshTask after a
	 * delay of 100 instead of reloading directly.
	 */
	private Runnable refreshButtonTask = new DelayedAutoRefreshTask(this);
	private Runnable selectAllTask = new SelectAllTask(this);

	@Override
	public void onStop() {
		// Clears posted work through removeAllCallbacks when the fragment stops; onStart posts
		// autoRefreshTask again.
		removeAllCallbacks();
	}

	@Override
	public void onStart() {
		post(autoRefreshTask, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A missing or empty adapter means nothing has been loaded yet, so a full reload is posted
		// at once; otherwise the existing rows stay and onDataLoaded is called as after a finished
		// load.
		if ((adapter == null) || adapter.getCount() <= 0) {
			postNow(autoRefreshTask);
		} else {
			onDataLoaded();
		}
	}

	@Override
	public void attach(Activity parentActivity, View fragmentView) {
		super.attach(parentActivity, fragmentView);
		// These guards keep the selection map and the task list across repeated attach calls, so
		// selections survive a re-attach. The map is synchronized because background tasks and UI
		// click handlers both write to it.
		if (selectionStates == null) {
			selectionStates = Collections.synchronizedMap(new HashMap<String, String>());
		}
		if (tasks == null) {
			tasks = new ArrayList<ProcessInfo>();
		}
		taskList = (ListView) getRootView().findViewById(R.id.tasks_list);
		taskList.setItemsCanFocus(false);
		taskList.setOnCreateContextMenuListener(this);
		removeButton = (Button) getRootView().findViewById(R.id.remove_button);
		refreshButton = (Button) getRootView().findViewById(R.id.refresh_button);
		selectAllCheck = (CheckBox) getRootView().findViewById(R.id.select_all_check);
		progressBar = (ProgressBar) getRootView().findViewById(R.id.process_list_frame_progress);
		// Title bar views are looked up in the activity, not in the fragment's root view.
		memoryText = (TextView) parentActivity.findViewById(R.id.titlebar_mem_text);
		memoryProgress = (ProgressBar) parentActivity.findViewById(R.id.titlebar_memory_progress);
		batteryText = (TextView) parentActivity.findViewById(R.id.titlebar_battery_text);
		batteryProgress = (ProgressBar) parentActivity.findViewById(R.id.titlebar_battery_progress);
		refreshButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		selectAllCheck.setOnClickListener(this);
		// The adapter wraps the tasks list itself and gets this fragment as a listener; onClick
		// handles R.id.check views tagged with an Integer row position.
		adapter = new ProcessListAdapter(parentActivity, tasks, this);
		taskList.setAdapter(adapter);
		taskList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_button:
			// Remove, refresh and select-all only post their Runnables, while the R.id.check case
			// toggles one row directly on the UI thread.
			postWithDelay(removeButtonTask, 10, true);
			break;
		case R.id.refresh_button:
			post(refreshButtonTask, true);
			break;
		case R.id.select_all_check:
			post(selectAllTask, true);
			break;
		case R.id.check:
			Object tag = v.getTag();
			// Only an Integer tag is taken as a row position; any other tag is ignored.
			if ((tag != null) && (tag instanceof Integer)) {
				toggleSelection((Integer) tag);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// The menu is built only for the task list, and only when an activity and the row position
		// info are present.
		if (v.getId() != R.id.tasks_list)
			return;
		if (getActivity() == null)
			return;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		if (info == null)
			return;
		ProcessInfo item = tasks.get(info.position);
		if (item == null)
			return;
		// Stored so that onMenuItemClick can tell whether the clicked item belongs to the row this
		// menu was opened for.
		selectedTask = item;
		if (item.name != null) {
			menu.setHeaderTitle(item.name);
		} else {
			menu.setHeaderTitle("");
		}
		Drawable icon = ProcessHelper.getAppIcon(getActivity(), item.packageName);
		if (icon != null)
			menu.setHeaderIcon(icon);
		else
			menu.setHeaderIcon(R.drawable.android);
		// End task, id 0, is offered only for non-system rows. Ids 1 to 3 are always added, and id
		// 4 removes or adds the ignore-list entry depending on isSystem.
		if (!item.isSystem) {
			MenuItem endTaskItem = menu.add(0, 0, 0, getActivity().getString(R.string.processlist_menu_endtask_title));
			if (endTaskItem != null) {
				endTaskItem.setIcon(R.drawable.ic_close_task);
				endTaskItem.setOnMenuItemClickListener(this);
			}
		}
		MenuItem switchToItem = menu.add(0, 1, 1, getActivity().getString(R.string.processlist_menu_switchto_title))
				.setOnMenuItemClickListener(this);
		if (switchToItem != null) {
			switchToItem.setIcon(R.drawable.ic_switch_to);
			switchToItem.setOnMenuItemClickListener(this);
		}
		MenuItem showInfoItem = menu.add(0, 2, 2, getActivity().getString(R.string.processlist_menu_showinfo_title))
				.setOnMenuItemClickListener(this);
		if (showInfoItem != null) {
			showInfoItem.setIcon(R.drawable.ic_information);
			showInfoItem.setOnMenuItemClickListener(this);
		}
		MenuItem taskInfoItem = menu.add(0, 3, 3, getActivity().getString(R.string.processlist_menu_taskinfo_title))
				.setOnMenuItemClickListener(this);
		if (taskInfoItem != null) {
			taskInfoItem.setIcon(R.drawable.ic_control_panel);
			taskInfoItem.setOnMenuItemClickListener(this);
		}
		MenuItem ignoreList = null;
		// Ignored packages are marked isSystem, so for a system row this item removes the package
		// from the ignore list and for any other row it adds it.
		if (item.isSystem) {
			ignoreList = menu.add(0, 4, 4, getActivity().getString(R.string.processlist_menu_removefromignorelist_title))
					.setOnMenuItemClickListener(this);
		} else {
			ignoreList = menu.add(0, 4, 4, getActivity().getString(R.string.processlist_menu_addignorelist_title))
					.setOnMenuItemClickListener(this);
		}
		if (ignoreList != null) {
			if (item.isSystem) {
				ignoreList.setIcon(R.drawable.ic_ignore_list_remove);
			} else {
				ignoreList.setIcon(R.drawable.ic_ignore_list_add);
			}
			ignoreList.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		if (item == null)
			return false;
		if (getActivity() == null)
			return false;
		// The position comes from the menu item's own context info, not from selectedTask.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null) {
			return false;
		}
		final ProcessInfo listViewItem = tasks.get(info.position);
		if (listViewItem == null)
			return false;
		ProcessInfo itemInfo = listViewItem;
		// When the clicked row equals selectedTask, the row is looked up again with indexOf and
		// selectedTask is cleared; an index of -1 returns false.
		if (selectedTask != null) {
			if (listViewItem.equals(selectedTask)) {
				int i = tasks.indexOf(selectedTask);
				if (i == -1)
					return false;
				selectedTask = null;
				itemInfo = tasks.get(i);
			}
			if (itemInfo == null)
				return false;
		}
		// Ids match those set in onCreateContextMenu: 0 ends the task, 1 switches to it, 2 opens
		// app settings, 3 opens task info and 4 toggles the ignore list; any other id returns true
		// and does nothing.
		int menuId = item.getItemId();
		if (menuId == 0) {
			endTask(itemInfo);
			return true;
		}
		if (menuId == 1) {
			// Switching to this app's own package is refused.
			if (itemInfo.packageName.equals(getActivity().getPackageName()))
				return false;
			return ProcessHelper.switchToTask(getActivity(), itemInfo.packageName);
		}
		if (menuId == 2) {
			ProcessHelper.openAppSettings(getActivity(), itemInfo.packageName);
			return true;
		}
		if (menuId == 3) {
			ProcessHelper.openTaskInfo(getActivity(), itemInfo);
			return true;
		}
		if (menuId == 4) {
			// Flips isSystem at once so the row agrees with the stored ignore list, then a delayed
			// refresh redraws the list.
			if (!itemInfo.isSystem) {
				itemInfo.isSystem = true;
				IgnoreList.addIgnored(getActivity(), itemInfo.packageName);
			} else {
				itemInfo.isSystem = false;
				IgnoreList.removeIgnored(getActivity(), itemInfo.packageName);
			}
			post(refreshButtonTask, true);
			return true;
		}
		return true;
	}

	@Override
	public void onLoadSettings() {
		if (getActivity() == null)
			return;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		autoRefresh = prefs.getBoolean("autorefresh_tasks_enable", false);
		showInfo = prefs.getBoolean("show_info_tasks_enable", false);
		// An unknown period string leaves refreshPeriod as it was, e.g. 10 from the field default.
		// "1m" becomes 60 seconds and "5m" becomes 300.
		String period = prefs.getString("autorefresh_tasks_period", "10s");
		if (period.equals("5s")) {
			refreshPeriod = 5;
		} else if (period.equals("10s")) {
			refreshPeriod = 10;
		} else if (period.equals("30s")) {
			refreshPeriod = 30;
		} else if (period.equals("1m")) {
			refreshPeriod = 60;
		} else if (period.equals("5m")) {
			refreshPeriod = 60 * 5;
		}
	}

	@Override
	protected void onDataLoaded() {
		// Works only while resumed and hands the work to the UI thread, because LoadTasksTask
		// calls this from a background thread.
		if (!isResumed())
			return;
		if (getActivity() != null) {
			getActivity().runOnUiThread(new ScheduleAutoRefreshTask(this));
		}
	}

	protected float getBatteryLevel() {
		if (!isResumed())
			return 0.0f;
		if (getActivity() == null)
			return 0.0f;
		// Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
		// without subscribing.
		Intent intent = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = intent.getIntExtra("level", -1);
		float scale = intent.getIntExtra("scale", -1);
		// keep the previous level when the sticky intent carries no valid values
		if ((rawlevel >= 0) && (scale > 0)) {
			// scale is a float, so the division is fractional: a level of 45 on a scale of 100
			// gives 0.45 rather than 0.
			batteryLevel = rawlevel / scale;
		}
		return batteryLevel;
	}

	/**
	 * Works on a refreshed copy of tasks. Each selected non-system process is killed, its stored
	 * state is reset to "false", and its entry is removed from the copy, which is then returned.
	 * On an exception the unchanged tasks list is returned.
	 */
	protected List<ProcessInfo> killSelectedTasks() {
		final List<ProcessInfo> deviceTasksList;
		try {
			deviceTasksList = new ArrayList<ProcessInfo>();
			deviceTasksList.addAll(tasks);
			ProcessHelper.updateProcessList(getActivity(), deviceTasksList, showInfo);
			for (final Iterator<ProcessInfo> iterator = deviceTasksList.iterator(); iterator.hasNext();) {
				final ProcessInfo info = iterator.next();
				if ((info.selected) && !info.isSystem) {
					ProcessHelper.killProcess(getActivity(), info.packageName);
					selectionStates.put(info.packageName, "false");
					iterator.remove();
				}
			}
			return deviceTasksList;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return tasks;
	}

	/**
	 * Hands the list to the UI thread only while resumed, attached and with a root view; a null
	 * list, as from a silent load, is ignored.
	 */
	protected void showTasks(final List<ProcessInfo> devTasks) {
		if (devTasks == null)
			return;
		if (!this.isResumed())
			return;
		if (getActivity() == null)
			return;
		if (this.getRootView() == null)
			return;
		try {
			getActivity().runOnUiThread(new ProcessListUpdateRunnable(this, devTasks));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an adapter refresh to the UI thread while resumed and attached; exceptions are dropped
	 * without output.
	 */
	protected void refreshAdapter() {
		if (!this.isResumed())
			return;
		if (getActivity() == null)
			return;
		try {
			getActivity().runOnUiThread(new AdapterRefreshRunnable(this));
		} catch (final Exception e) {
		}

	}

	/**
	 * Called from a background task. It kills the package first, then posts removal of the row to
	 * the UI thread, and does nothing unless resumed and attached.
	 */
	protected void removeTask(final ProcessInfo taskInfo) {
		if (!this.isResumed())
			return;
		if (getActivity() == null)
			return;
		try {
			ProcessHelper.killProcess(getActivity(), taskInfo.packageName);
			getActivity().runOnUiThread(new ProcessRemoveRunnable(this, taskInfo));
		} catch (final Exception e) {
		}

	}

	/**
	 * Copies tasks, refreshes the copy, and sets each non-system entry's selected flag and stored
	 * state to the select-all box; system entries keep their flags. The live tasks list is
	 * returned instead when not resumed, detached, without a root view, or on an exception.
	 */
	protected List<ProcessInfo> loadSelectedTasks() {
		final List<ProcessInfo> deviceTaskList = new ArrayList<ProcessInfo>();
		if (!this.isResumed())
			return tasks;
		if (getActivity() == null)
			return tasks;
		if (this.getRootView() == null)
			return tasks;
		try {
			boolean selectAll = selectAllCheck.isChecked();
			deviceTaskList.addAll(tasks);
			ProcessHelper.updateProcessList(getActivity(), deviceTaskList, showInfo);
			for (final ProcessInfo proc : deviceTaskList) {
				if (!proc.isSystem) {
					if (selectAll) {
						selectionStates.put(proc.packageName, "true");
					} else {
						selectionStates.put(proc.packageName, "false");
					}
					proc.selected = selectAll;
				}
			}
			return deviceTaskList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tasks;
	}

	/**
	 * Builds a fresh, sorted copy of tasks after ProcessHelper.updateProcessList has refreshed it;
	 * null entries are dropped.
	 */
	protected List<ProcessInfo> sortTasks() {
		final List<ProcessInfo> devTasks = new ArrayList<ProcessInfo>();
		devTasks.addAll(tasks);
		ProcessHelper.updateProcessList(getActivity(), devTasks, showInfo);
		for (Iterator<ProcessInfo> taskIter = devTasks.iterator(); taskIter.hasNext();) {
			ProcessInfo taskInfo = taskIter.next();
			if (taskInfo == null) {
				taskIter.remove();
			} else {
				if (showInfo) {
					// With showInfo on, the local taskInfo becomes the object readProcessMemory
					// returns. Its memory is shown as memoryKb / 1024, e.g. 2560 kB gives 2.5.
					// measureCpuUsageForPid receives the current details, and its result replaces
					// them before CPU usage is formatted.
					final ProcessInfo memInfo = CpuInfo.readProcessMemory(taskInfo);
					memInfo.memUsage = ONE_DECIMAL_FORMAT.format(memInfo.memoryKb / 1024.0d);
					final CpuStats cpuStats = CpuInfo.measureCpuUsageForPid(memInfo.pid, memInfo.details);
					memInfo.details = cpuStats;
					memInfo.cpuUsage = ONE_DECIMAL_FORMAT.format(memInfo.details.usage);
					taskInfo = memInfo;
				}
				// Reapplies the stored selection. A package with no stored state keeps its current
				// flag, and any value other than "false" counts as selected.
				String state = selectionStates.get(taskInfo.packageName);
				if (state != null) {
					if (state.equals("false")) {
						taskInfo.selected = false;
					} else {
						taskInfo.selected = true;
					}
				}
			}
		}
		// Collections.sort uses ProcessInfo's natural ordering, so ProcessInfo must be Comparable.
		Collections.sort(devTasks);
		return devTasks;
	}

	/**
	 * Runs on the calling thread; loadTaskList calls it in the background before any list work.
	 */
	protected void updateMemoryStats() {
		freeMemoryPercent = MemInfo.getFreeMemoryPercent(getActivity());
		freeMemory = MemInfo.getAvailableMemory(getActivity());
		batteryLevel = getBatteryLevel();
	}

	/**
	 * Returns null when not resumed, when detached, on an exception, or when silent; a silent call
	 * still updates the stats first. Otherwise it returns the sorted list from sortTasks.
	 */
	protected List<ProcessInfo> loadTaskList(boolean silent) {
		if (!this.isResumed())
			return null;
		if (getActivity() == null)
			return null;
		try {
			updateMemoryStats();
			if (silent) {
				return null;
			}
			return sortTasks();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Passes both flags to a TitleBarUpdateRunnable on the UI thread, only while resumed and
	 * attached.
	 */
	protected void postUpdate(boolean updateMemory, boolean updateBattery) {
		if (!this.isResumed())
			return;
		if (getActivity() == null)
			return;
		try {
			getActivity().runOnUiThread(new TitleBarUpdateRunnable(this, updateMemory, updateBattery));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues SetCheckedTask on the UI thread so that background code can change the checkbox.
	 */
	protected void setSelectAllChecked(boolean value) {
		if (!this.isResumed())
			return;
		if (getActivity() == null)
			return;
		try {
			getActivity().runOnUiThread(new SetCheckedTask(this, value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A kill from the context menu runs off the UI thread, and KillTaskRunnable skips this app's
	 * own package.
	 */
	private void endTask(final ProcessInfo info) {
		this.runInBackground(new KillTaskRunnable(this, info));
	}

	final void removeSelectedTasks() {
		this.runInBackground(new RemoveSelectedTask(this));
	}

	final void refreshSelected() {
		this.runInBackground(new RefreshSelectedTask(this));
	}

	/**
	 * Called by AutoRefreshTask; a silent load updates only the stats and the title bar, as
	 * loadTaskList shows.
	 */
	public void refreshAll(final boolean silent, final boolean updateMemory, final boolean updateBattery) {
		this.runInBackground(new LoadTasksTask(this, silent, updateMemory, updateBattery));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A row click opens the task info screen; selection changes only through the check box
		// handled in onClick.
		final ProcessInfo item = (ProcessInfo) adapter.getItem(position);
		if (item == null) {
			return;
		}
		ProcessHelper.openTaskInfo(getActivity(), item);
	}

	/**
	 * Flips a non-system row's selection, with a missing stored state counting as unselected, so
	 * the first toggle selects. The adapter is refreshed even for system rows.
	 */
	private void toggleSelection(int position) {
		final ProcessInfo item = (ProcessInfo) adapter.getItem(position);
		if (item == null) {
			return;
		}
		if (!item.isSystem) {
			if (selectionStates == null)
				return;
			if (selectionStates.containsKey(item.packageName)) {
				if (selectionStates.get(item.packageName).equals("false")) {
					item.selected = true;
					selectionStates.put(item.packageName, "true");
				} else {
					item.selected = false;
					selectionStates.put(item.packageName, "false");
				}
			} else {
				selectionStates.put(item.packageName, "true");
				item.selected = true;
			}
		}
		refreshAdapter();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Only the three task-list preferences reload settings and schedule a refresh after a
		// delay of 100; other keys are ignored.
		if (key.equals("autorefresh_tasks_enable") || key.equals("show_info_tasks_enable") || key.equals("autorefresh_tasks_period")) {
			onLoadSettings();
			postWithDelay(autoRefreshTask, 100, true);
		}
	}
}
