/*
 * Hosts three swipeable pages (process list, package list and system info) in a ViewPager with
 * matching tab buttons, and shows the auto-close status in the title bar. onCreate builds the
 * panels and pages, registers this activity and each panel as shared-preference listeners, and
 * loads the auto-close settings into static fields that every instance shares. Page changes from
 * swiping or from tab clicks end up in onPageSelected, which resumes the visible panel and stops
 * the others; onResume replays it for the saved tab. Changes to the auto-close keys reschedule
 * auto-close and redraw the title, and onDestroy undoes the registrations before destroying pager
 * views and panels.
 */
package com.fenteza.sysmon;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteza.sysmon.adapters.ViewPagerAdapter;
import com.fenteza.sysmon.sysinfo.AdController;
import com.fenteza.sysmon.sysinfo.PackageListFragment;
import com.fenteza.sysmon.sysinfo.SysInfoFragment;
import com.fenteza.sysmon.sysinfo.TaskListFragment;
import com.fenteza.sysmon.util.IgnoreList;
import com.fenteza.sysmon.util.SysMonController;
import com.fenteza.sysmon.util.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements 
SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

	private static boolean initialized = false;
	/**
	 * Static, so the auto-close state is shared by all instances of this activity; loadSettings
	 * and onSharedPreferenceChanged reload it from preferences.
	 */
	private static boolean autoKillEnabled = false;
	/**
	 * Auto-close period in seconds: 30*60 gives 1800 seconds, that is 30 minutes, until
	 * loadSettings overwrites it with the stored value.
	 */
	private static long autoKillPeriod     = 30*60;
	private static long autoKillNextTime   = 0;

	private TextView   titleAutoKillText;
	private TextView   processTab;
	private TextView   packageTab;
	private TextView   sysInfoTab;
	private ImageView  settingsButton;
	private LinearLayout memoryLayout;
	private LinearLayout batteryLayout;
	private LinearLayout autoCloseLayout;
	private MainReceiver  autoKillReceiver;
	private ViewPager tabsPager;
	private ViewPagerAdapter tabsPagerAdapter;
	private List<View> pageViews;
	private TaskListFragment processListPanel;
	private PackageListFragment packageListPanel;
	private SysInfoFragment sysInfoPanel;
	private AdController adController;
	/**
	 * Index of the shown page, 0 to 2, recorded by onPageSelected so that onResume can reactivate
	 * the same panel.
	 */
	private int currentTab = 0; 

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		// On the first run, defaults and the default ignore list are written. The rating prompt
		// can open only on later launches, and only when countLaunchForRate returns true.
		if (com.fenteza.sysmon.util.Preferences.isFirstRun(getBaseContext())) {
			com.fenteza.sysmon.util.Preferences.resetDefaults(getBaseContext());
			IgnoreList.addDefaultIgnored(getBaseContext());
		} else if (com.fenteza.sysmon.util.Preferences.countLaunchForRate(getBaseContext())) {
			startActivity(new Intent(this, RateActivity.class));
		}

		// The panels must exist before setupPages attaches them to their pages and before they are
		// registered as preference listeners.
		processListPanel = new TaskListFragment();
		packageListPanel = new PackageListFragment();
		sysInfoPanel = new SysInfoFragment();
		adController = new AdController(this);
		setupPages();

		adController.loadAdsState(this);

		titleAutoKillText = (TextView)findViewById(R.id.titlebar_autokill_text);

		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(this);

		// This activity reacts only to the auto-close keys in onSharedPreferenceChanged. Every
		// registration here is undone in onDestroy, and all of them come before loadSettings runs.
		prefs.registerOnSharedPreferenceChangeListener(this);
		// and the panel fragments
		prefs.registerOnSharedPreferenceChangeListener(processListPanel);
		prefs.registerOnSharedPreferenceChangeListener(packageListPanel);
		prefs.registerOnSharedPreferenceChangeListener(sysInfoPanel);
		loadSettings(prefs);

		processTab = (TextView)findViewById(R.id.switch_tab_1);
		packageTab = (TextView)findViewById(R.id.switch_tab_2);
		sysInfoTab = (TextView)findViewById(R.id.switch_tab_3);
		settingsButton = (ImageView)findViewById(R.id.settingsBtn);

		// Tab 0 starts highlighted to match the pager's initial page.
		processTab.setBackgroundResource(R.drawable.buttons_2_pressed);
		packageTab.setBackgroundResource(R.drawable.buttons_2_normal);
		sysInfoTab.setBackgroundResource(R.drawable.buttons_2_normal);

		processTab.setOnClickListener(this);
		packageTab.setOnClickListener(this);
		sysInfoTab.setOnClickListener(this);
		settingsButton.setOnClickListener(this);

		// Taps on the memory, battery and auto-close areas all go through onClick and are told
		// apart by view id.
		memoryLayout = (LinearLayout)findViewById(R.id.memory_layout);
		memoryLayout.setOnClickListener(this);
		batteryLayout = (LinearLayout)findViewById(R.id.battery_layout);
		batteryLayout.setOnClickListener(this);
		autoCloseLayout = (LinearLayout)findViewById(R.id.autoclose_layout);
		autoCloseLayout.setOnClickListener(this);
	}

	/**
	 * Copies the enable flag, next time and period into the static fields, hands them to
	 * scheduleAutoClose and makes sure the statistics service runs. It uses the Application
	 * instance that MainApp stores in its onCreate.
	 */
	protected void loadSettings(SharedPreferences prefs) {
		autoKillEnabled = com.fenteza.sysmon.util.Preferences.isAutoKillEnabled(prefs);
		autoKillNextTime = com.fenteza.sysmon.util.Preferences.getAutoCloseNextTime(prefs);
		autoKillPeriod = com.fenteza.sysmon.util.Preferences.getAutoKillPeriodSeconds(prefs);

		// start autoclose procedure if enabled
		SysMonController.scheduleAutoClose(this, 
				autoKillNextTime, autoKillPeriod, autoKillEnabled);
		// start statistics monitoring procedure 
		SysMonController.ensureStatisticsServiceRunning(MainApp.getInstance());
	}

	/**
	 * Inflates the page layout and binds the panel to it. The null check keeps the panel made in
	 * onCreate, so the same object is later registered as a preference listener.
	 */
	private View createProcessPage() {
		View processPage = inflatePage(R.layout.process_list_activity);
		if (processListPanel == null) {
			processListPanel = new TaskListFragment();
		}
		processListPanel.attach(this, processPage);
		return processPage;
	}	

	private View createPackagePage() {
		View packagePage = inflatePage(R.layout.package_list_activity);
		if (packageListPanel == null) {
			packageListPanel = new PackageListFragment();
		}
		packageListPanel.attach(this, packagePage);
		return packagePage;
	}	

	/**
	 * Binds a newly created SysInfoFragment to the inflated page. Because this runs inside
	 * setupPages, before the listener registration in onCreate, this instance is the one
	 * registered, paused, stopped and destroyed later.
	 */
	private View createSysInfoPage() {
		View sysInfoPage = inflatePage(R.layout.sysinfo_activity);
		sysInfoPanel = new SysInfoFragment();
		if (sysInfoPanel == null) {
			sysInfoPanel = new SysInfoFragment();
		}
		sysInfoPanel.attach(this, sysInfoPage);
		return sysInfoPage;
	}	

	/**
	 * The page is inflated without a parent, leaving its placement in the pager to the adapter.
	 */
	protected View inflatePage(int pageId) {
		LayoutInflater layoutInflater = 
			(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return layoutInflater.inflate(pageId, null);
	}

	/**
	 * Ignores indices at or beyond the adapter's page count, and does nothing before setupPages
	 * has created the adapter.
	 */
	private void selectPage(int index) {
		if (tabsPagerAdapter != null && 
				index < tabsPagerAdapter.getCount()) {
			tabsPager.setCurrentItem(index);
		}
	}

	/**
	 * The order in which pages are added (process, package, system info) defines the indices 0, 1
	 * and 2 used by onClick, highlightTab and onPageSelected. notifyDataSetChanged runs after the
	 * list is filled and the adapter is set.
	 */
	protected void setupPages() {
		tabsPager = (ViewPager)findViewById(R.id.screens_pager);
		if (pageViews == null) {
			pageViews = new ArrayList< View>();
		}
		tabsPagerAdapter = new ViewPagerAdapter(pageViews);

		pageViews.add(createProcessPage());
		pageViews.add(createPackagePage());
		pageViews.add(createSysInfoPage());
		tabsPager.setAdapter(tabsPagerAdapter);
		tabsPager.setOnPageChangeListener(this);

		tabsPagerAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) { }
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	/**
	 * Each case resumes or starts the chosen panel and stops the other two, so only the visible
	 * panel stays active. For example, page 1 stops the process and system info panels and resumes
	 * the package panel.
	 */
	@Override
	public void onPageSelected(int page) {
		currentTab = page; 
		switch (page) {
		case 0:
			highlightTab(0);
			if (processListPanel != null) {
				processListPanel.onResume();
				processListPanel.onStart();
			}
			if (packageListPanel != null) {
				packageListPanel.onStop();
			}
			if (sysInfoPanel != null) {
				sysInfoPanel.onStop();
			}
			break;
		case 1:
			highlightTab(1);
			if (processListPanel != null) {
				processListPanel.onStop();
			}
			if (packageListPanel != null) {
				packageListPanel.onResume();
				packageListPanel.onStart();
			}
			if (sysInfoPanel != null) {
				sysInfoPanel.onStop();
			}
			break;
		case 2:
			highlightTab(2);
			if (processListPanel != null) {
				processListPanel.onStop();
			}
			if (packageListPanel != null) {
				packageListPanel.onStop();
			}
			if (sysInfoPanel != null) {
				sysInfoPanel.onResume();
			}
			break;
		}
	}

	/**
	 * Routes the title-bar areas, the tabs and the settings button. Ids not listed here are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.memory_layout:
			refreshMemoryStatus();
			break;
		case R.id.battery_layout:
			refreshBatteryStatus();
			break;
		case R.id.autoclose_layout:
			onAutoCloseClick();
			break;
		// highlightTab is also called directly, so the tab state is set here without depending on
		// the pager's page-change callback.
		case R.id.switch_tab_1:
			selectPage(0);
			highlightTab(0);
			break;
		case R.id.switch_tab_2:
			selectPage(1);
			highlightTab(1);
			break;
		case R.id.switch_tab_3:
			selectPage(2);
			highlightTab(2);
			break;
		case R.id.settingsBtn:
			openSettings();
			break;
		}
	}
	
	/**
	 * Gives exactly one of the three tab views the pressed background; any other value leaves all
	 * three unchanged.
	 */
	protected void highlightTab(int tabId) {
		switch (tabId) {
		case 0:
			processTab.setBackgroundResource(R.drawable.buttons_2_pressed);
			packageTab.setBackgroundResource(R.drawable.buttons_2_normal);
			sysInfoTab.setBackgroundResource(R.drawable.buttons_2_normal);
			break;
		case 1:
			processTab.setBackgroundResource(R.drawable.buttons_2_normal);
			packageTab.setBackgroundResource(R.drawable.buttons_2_pressed);
			sysInfoTab.setBackgroundResource(R.drawable.buttons_2_normal);
			break;
		case 2:
			processTab.setBackgroundResource(R.drawable.buttons_2_normal);
			packageTab.setBackgroundResource(R.drawable.buttons_2_normal);
			sysInfoTab.setBackgroundResource(R.drawable.buttons_2_pressed);
			break;
		}
	}

	protected void onAutoCloseClick() {
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		toggleAutoKill(prefs);
	}

	/**
	 * Both the memory and battery taps reuse the process panel's refreshAll. They differ only in
	 * the last two flags, and nothing happens without that panel.
	 */
	protected void refreshBatteryStatus() {
		if (processListPanel != null) {
			// A silent refresh of the title bar's battery part.
			processListPanel.refreshAll(true, false, true);
		}
	}

	protected void refreshMemoryStatus() {
		if (processListPanel != null) {
			processListPanel.refreshAll(true, true, false);
		}
	}

	/**
	 * Unregisters first, so a repeated onResume never leaves two receivers registered. The
	 * receiver listens only for ACTION_AUTOCLOSE_REFRESH_UI and is removed again in onPause.
	 */
	private void registerKillReceiver() {
		unregisterKillReceiver();
		autoKillReceiver = new MainReceiver(this);
		registerReceiver(autoKillReceiver, new IntentFilter(SystemInfo.ACTION_AUTOCLOSE_REFRESH_UI));
	}

	private void unregisterKillReceiver() {
		if (autoKillReceiver != null) {
			unregisterReceiver(autoKillReceiver);
		}
		autoKillReceiver = null;
	}

	/**
	 * The title is redrawn before the receiver is registered. Replaying onPageSelected restarts
	 * the panel of the tab that was showing before the pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateTitleStatus();
		registerKillReceiver();
		
		// show active tab
		onPageSelected(currentTab);
	}

	/**
	 * The receiver is dropped first so UI refresh broadcasts are not handled while paused; the
	 * panels are paused before super.onPause.
	 */
	@Override
	public void onPause() {
		unregisterKillReceiver();
		if (processListPanel != null) {
			processListPanel.onPause();
		}
		if (packageListPanel != null) {
			packageListPanel.onPause();
		}
		if (sysInfoPanel != null) {
			sysInfoPanel.onPause();
		}

		super.onPause();
	}

	/**
	 * Mirrors the registrations in onCreate, then tears down the pager views before destroying the
	 * panels attached to them.
	 */
	@Override
	public void onDestroy() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		prefs.unregisterOnSharedPreferenceChangeListener(processListPanel);
		prefs.unregisterOnSharedPreferenceChangeListener(packageListPanel);
		prefs.unregisterOnSharedPreferenceChangeListener(sysInfoPanel);
		if (tabsPagerAdapter != null && tabsPager != null) {
			tabsPagerAdapter.destroyAllViews(tabsPager);
		}
		// destroy panels
		if (processListPanel != null) {
			processListPanel.destroy();
		}
		if (packageListPanel != null) {
			packageListPanel.destroy();
		}
		if (sysInfoPanel != null) {
			sysInfoPanel.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Updates the stored flag and the static field together. Rescheduling happens in
	 * onSharedPreferenceChanged when a change to autokill_enable arrives.
	 */
	void toggleAutoKill(SharedPreferences prefs) {
		if (autoKillEnabled) {
			com.fenteza.sysmon.util.Preferences.setAutoKillEnabled(getBaseContext(), false);
			autoKillEnabled = false;
		} else {
			com.fenteza.sysmon.util.Preferences.setAutoKillEnabled(getBaseContext(), true);
			autoKillEnabled = true;
		}
	}

	/**
	 * Rereads the next auto-close time from preferences. The text is built as the status label, ":
	 * ", then either the formatted time or the off string, and passed through Html.fromHtml so
	 * markup in those strings renders.
	 */
	public void updateTitleStatus() {
		String titleAutoClose;
		autoKillNextTime = com.fenteza.sysmon.util.Preferences.getAutoCloseNextTime(getBaseContext());
		
		// update title
		if(titleAutoKillText != null) {
			if (autoKillEnabled) {
				titleAutoClose = getString(R.string.titlebar_autokill_status) + ": " +
				SysMonController.formatTime(autoKillNextTime);
				titleAutoKillText.setText(Html.fromHtml(titleAutoClose));
			} else {
				titleAutoClose = getString(R.string.titlebar_autokill_status) +
				": " + getString(R.string.off_str);
				titleAutoKillText.setText(Html.fromHtml(titleAutoClose));
			}
		}
	}

	// -------------------- Settings inherited methods --------------------
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// test the autokill
		if (key.equals("autokill_enable") 
				|| key.equals("autokill_period")) {
			// All three values are reread so that scheduleAutoClose gets a consistent set; the
			// next time it returns is stored.
			autoKillEnabled = com.fenteza.sysmon.util.Preferences.isAutoKillEnabled(prefs);
			autoKillNextTime = com.fenteza.sysmon.util.Preferences.getAutoCloseNextTime(prefs);
			autoKillPeriod = com.fenteza.sysmon.util.Preferences.getAutoKillPeriodSeconds(prefs);
			// schedule autoclose procedure
			autoKillNextTime = SysMonController.scheduleAutoClose(getBaseContext(), 
					autoKillNextTime, autoKillPeriod, autoKillEnabled);
			
			// updateTitleStatus rereads the next time from preferences before drawing, so the
			// title shows the stored value.
			updateTitleStatus();
		}
	}
	// -------------------- END of Settings inherited methods --------------------
}
