/*
 * Shows device information in ten expandable groups (OS build, CPU, memory, telephony, networks,
 * Wi-Fi, storage, battery, display, sensors) and refreshes it on a timer or on demand. attach
 * finds the views, builds the titles and item lists, and gives both to an ExpandableInfoAdapter
 * that shares the same groups list. Every load goes through refreshTask. It fills the item lists
 * through the runInBackground runner using the utility loaders, then on the UI thread rebuilds or
 * replaces entries of groups and notifies the adapter. selectedGroup is shared between click
 * handling and loading, and when autorefresh is on each load schedules the next one refreshPeriod
 * seconds later.
 */
package com.fenteza.sysmon.sysinfo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.adapters.ExpandableInfoAdapter;
import com.fenteza.sysmon.model.InfoItem;
import com.fenteza.sysmon.util.CpuInfo;
import com.fenteza.sysmon.util.MemInfo;
import com.fenteza.sysmon.util.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class SysInfoFragment extends ProgressFragment implements ExpandableListView.OnChildClickListener {
    private ExpandableListView listView;
    private List<String> menuTitles;
    ArrayList<InfoItem> cpuItems;
    ArrayList<InfoItem> storageItems;
    ArrayList<InfoItem> batteryItems;
    ArrayList<InfoItem> memoryItems;
    ArrayList<InfoItem> telephonyItems;
    ArrayList<InfoItem> networkItems;
    ArrayList<InfoItem> wifiItems;
    ArrayList<InfoItem> displayItems;
    ArrayList<InfoItem> osItems;
    ArrayList<InfoItem> sensorItems;

    /**
     * Holds the item lists in the same index order as menuTitles and the loadData checks; it is
     * changed only inside the UI-thread block of loadData.
     */
    List<ArrayList<InfoItem>> groups;

    int selectedGroup = -1;     //  If -1, then load all groups data, else load data for supplied index group only
    /**
     * Delay in seconds between automatic refreshes; it stays 60 until onLoadSettings reads a
     * recognised period.
     */
    long refreshPeriod = 60;
    boolean autoRefresh;
    ExpandableInfoAdapter adapter;

    /**
     * The outer run only hands the work to the background runner. The inner body loads, hides the
     * progress bar, resets the selection so the next run reloads everything and, with autorefresh
     * on, schedules itself again through onDataLoaded.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                    loadData();
                    hideProgress();
                    selectedGroup = -1;
                    if (autoRefresh) onDataLoaded();
                }
            });
        }
    };



    @Override
    public void attach(Activity activity, View rootView) {
        super.attach(activity, rootView);

        progressBar = (ProgressBar) getRootView().findViewById(R.id.packages_list_frame_progress);
        listView = (ExpandableListView) getRootView().findViewById(R.id.sysinfo_List);
        // Settings are read here so autoRefresh and refreshPeriod are set before any refresh
        // schedules itself.
        onLoadSettings();
        loadMenuTitles();
        initLists();
        // The adapter keeps the same groups instance, so later changes to groups appear after
        // notifyDataSetChanged without building a new adapter.
        adapter = new ExpandableInfoAdapter(getActivity(), menuTitles, groups);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
    }

    private void loadMenuTitles() {
        // Titles are built once and kept across repeated attach calls; without an activity no
        // strings can be resolved and menuTitles stays null. Their order defines the group indexes
        // used by loadData and onChildClick.
        if (getActivity() == null || menuTitles != null) return;
        menuTitles = new ArrayList<>();
        menuTitles.add(getActivity().getString(R.string.sysinfo_osbuild_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_cpu_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_memory_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_telephony_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_networks_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_wifi_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_storage_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_battery_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_display_title));
        menuTitles.add(getActivity().getString(R.string.sysinfo_sensors_title));
    }

    private void initLists(){
        // Only missing lists are created, so a repeated attach keeps items that were already
        // loaded.
        if (cpuItems == null) cpuItems = new ArrayList<>();
        if (memoryItems == null) memoryItems = new ArrayList<>();
        if (displayItems == null) displayItems = new ArrayList<>();
        if (sensorItems == null) sensorItems = new ArrayList<>();
        if (storageItems == null) storageItems = new ArrayList<>();
        if (batteryItems == null) batteryItems = new ArrayList<>();
        if (telephonyItems == null) telephonyItems = new ArrayList<>();
        if (networkItems == null) networkItems = new ArrayList<>();
        if (wifiItems == null) wifiItems = new ArrayList<>();
        if (osItems == null) osItems = new ArrayList<>();
        if (groups == null) groups = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A full load is needed when nothing has been loaded yet, judged by the adapter being
        // empty or its first group (OS build) having no children. Otherwise only the next timed
        // refresh is scheduled.
        if (adapter == null || adapter.isEmpty() || adapter.getChildrenCount(0) <= 0) {
            postNow(refreshTask);
        } else {
            onDataLoaded();
        }
    }

    @Override
    public void onStop() {
        // Dropping all posted callbacks breaks the self-rescheduling refresh loop while the
        // fragment is not visible.
        removeAllCallbacks();
    }

    @Override
    public void onStart() {
        postNow(refreshTask);
    }

    @Override
    public void onLoadSettings() {
        if (getActivity() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            //  Init settings
            autoRefresh = prefs.getBoolean("autorefresh_sysinfo_enable", false);
            // Unrecognised period strings leave refreshPeriod unchanged. For example, "5m" gives
            // 300 seconds, which onDataLoaded turns into a 300000 ms delay.
            String period = prefs.getString("autorefresh_sysinfo_period", "10s");
            if (period.equals("5s")) {
                refreshPeriod = 5;
            } else if (period.equals("10s")) {
                refreshPeriod = 10;
            } else if (period.equals("30s")) {
                refreshPeriod = 30;
            } else if (period.equals("1m")) {
                refreshPeriod = 60;
            } else if (period.equals("5m")) {
                refreshPeriod = 5 * 60;
            }
        }
    }

    @Override
    protected void onDataLoaded() {
        // Refreshes are not rescheduled once the fragment is no longer resumed. The post moves to
        // the UI thread because this is called from inside the runInBackground task.
        if (!isResumed() || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postWithDelay(refreshTask, refreshPeriod * 1000, true);
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A child click reloads only the group that was clicked; the 100 ms delay runs refreshTask
        // soon, outside the click callback.
        selectedGroup = groupPosition;
        postWithDelay(refreshTask, 100, true);
        return true;
    }

    /**
     * Each loader is given the activity and the list for its group to fill. With selectedGroup at
     * -1 all ten run, otherwise just one. An exception thrown while loading is printed and skips
     * the adapter update.
     */
    final void loadData() {
        try {
            if (getActivity() == null) return;

            //  Load the selected group data, or all groups when none is selected
            if (selectedGroup == 0 || selectedGroup == -1) SystemInfo.addOsBuildInfo(getActivity(), osItems);
            if (selectedGroup == 1 || selectedGroup == -1) CpuInfo.loadCpuInfo(getActivity(), cpuItems);
            if (selectedGroup == 2 || selectedGroup == -1) MemInfo.loadMemoryInfo(getActivity(), memoryItems);
            if (selectedGroup == 3 || selectedGroup == -1) SystemInfo.addTelephonyInfo(getActivity(), telephonyItems);
            if (selectedGroup == 4 || selectedGroup == -1) SystemInfo.addNetworkInfo(getActivity(), networkItems);
            if (selectedGroup == 5 || selectedGroup == -1) SystemInfo.addWifiInfo(getActivity(), wifiItems);
            if (selectedGroup == 6 || selectedGroup == -1) SystemInfo.addStorageInfo(getActivity(), storageItems);
            if (selectedGroup == 7 || selectedGroup == -1) SystemInfo.addBatteryInfo(getActivity(), batteryItems);
            if (selectedGroup == 8 || selectedGroup == -1) SystemInfo.addDisplayInfo(getActivity(), displayItems);
            if (selectedGroup == 9 || selectedGroup == -1) SystemInfo.addSensorInfo(getActivity(), sensorItems);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // A full load clears groups and re-adds all ten lists in title order. A
                    // single-group load uses set at that index, which needs groups to already hold
                    // ten entries from an earlier full load. For example, a click under Storage
                    // gives selectedGroup 6, so only storageItems is placed at index 6.
                    if (selectedGroup == -1) groups.clear();

                    if (selectedGroup == -1) groups.add(osItems);
                    else if (selectedGroup == 0) groups.set(0, osItems);

                    if (selectedGroup == -1) groups.add(cpuItems);
                    else if (selectedGroup == 1) groups.set(1, cpuItems);

                    if (selectedGroup == -1) groups.add(memoryItems);
                    else if (selectedGroup == 2) groups.set(2, memoryItems);

                    if (selectedGroup == -1) groups.add(telephonyItems);
                    else if (selectedGroup == 3) groups.set(3, telephonyItems);

                    if (selectedGroup == -1) groups.add(networkItems);
                    else if (selectedGroup == 4) groups.set(4, networkItems);

                    if (selectedGroup == -1) groups.add(wifiItems);
                    else if (selectedGroup == 5) groups.set(5, wifiItems);

                    if (selectedGroup == -1) groups.add(storageItems);
                    else if (selectedGroup == 6) groups.set(6, storageItems);

                    if (selectedGroup == -1) groups.add(batteryItems);
                    else if (selectedGroup == 7) groups.set(7, batteryItems);

                    if (selectedGroup == -1) groups.add(displayItems);
                    else if (selectedGroup == 8) groups.set(8, displayItems);

                    if (selectedGroup == -1) groups.add(sensorItems);
                    else if (selectedGroup == 9) groups.set(9, sensorItems);

                    // Both paths end here so the list redraws from the updated groups.
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the two autorefresh keys trigger anything; after they are reread, the refresh is
        // posted at 100 ms so the new period takes effect from the next cycle.
        if (key.equals("autorefresh_sysinfo_enable") || key.equals("autorefresh_sysinfo_period")) {
            onLoadSettings();
            postWithDelay(refreshTask, 100, true);
        }
    }
}
