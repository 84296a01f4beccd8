/*
 * Keeps the app's home-screen widgets and status-bar notification supplied with periodic CPU,
 * memory, battery and storage readings. scheduleRefresh posts a shared RefreshLauncher, which
 * starts a RefreshTask in the background. That task calls hasActiveWidgets, trimHistory, the
 * sample and read methods, then the update method for each widget kind present, and finally
 * onDataLoaded. onDataLoaded posts the launcher again after refreshPeriod * 1000. The task reads
 * and writes this object's package-visible fields, so the widget flags, displayMode and the data
 * holders are state shared between the two. Listed preference changes reread the settings and
 * restart the cycle through scheduleRefresh.
 */
package com.fenteza.sysmon.sysinfo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.RemoteViews;

import com.fenteza.sysmon.MainActivity;
import com.fenteza.sysmon.R;
import com.fenteza.sysmon.SysMonBroadcastReceiver;
import com.fenteza.sysmon.model.CpuStats;
import com.fenteza.sysmon.model.HistoryGauge;
import com.fenteza.sysmon.model.MemoryInfo;
import com.fenteza.sysmon.model.UsageGauge;
import com.fenteza.sysmon.services.SystemStatisticsService;
import com.fenteza.sysmon.ui.GraphView;
import com.fenteza.sysmon.util.NumberFormats;
import com.fenteza.sysmon.util.Preferences;
import com.fenteza.sysmon.util.SysMonController;
import com.fenteza.sysmon.util.MemInfo;
import com.fenteza.sysmon.util.SystemInfo;
import com.fenteza.sysmon.widget.BatteryMonitorWidgetProvider;
import com.fenteza.sysmon.widget.CpuMonitorWidgetProvider;
import com.fenteza.sysmon.widget.MemoryMonitorWidgetProvider;
import com.fenteza.sysmon.widget.SysMonitorWidgetProvider;

import java.util.LinkedList;

/**
 * Receives preference changes on itself once registerPreferenceListener has run.
 */
public class WidgetUpdater extends BackgroundFragment implements SharedPreferences.OnSharedPreferenceChangeListener, NumberFormats
{
	/**
	 * Fetched lazily in updateWidgetCounts and kept; the update methods use it and the widget id
	 * arrays without null checks, so they rely on hasActiveWidgets having run earlier in the same
	 * refresh.
	 */
	private AppWidgetManager appWidgetManager = null;
	/**
	 * Compared with 1 to 4 here and in RefreshTask, and any value above 1 counts as an active
	 * notification. Overwritten by readPreferences and again by every hasActiveWidgets call.
	 */
	int displayMode = 2;	// Default mode
	/**
	 * Multiplied by 1000 in onDataLoaded to give the delay before the next refresh, so the default
	 * 60 gives 60000.
	 */
	private long refreshPeriod = 60L;
	/**
	 * 1, 2 or 3 for the REFRESH_DATA, RUN_TASKMANAGER and CLEAR_MEMORY choices; it selects the
	 * summary widget's click intent.
	 */
	private int clickAction = 1;
	/**
	 * Maximum length of each history list, also handed to every GraphView as its point count.
	 */
	private int historySize = 30;
	/**
	 * Index into R.array.widgetTextSizes, resolved by textSizeFor.
	 */
	private int fontSizeIndex = 0;
	
	/**
	 * Set by updateWidgetCounts from the installed widget ids; RefreshTask reads these flags to
	 * choose what to sample and which update methods to call.
	 */
	boolean hasSysMonWidget = false;
	boolean hasCpuWidget = false;
	boolean hasMemWidget = false;
	boolean hasBatteryWidget = false;
	/**
	 * Built once per instance from the package name and provider class, then used to look up
	 * widget ids.
	 */
	private ComponentName sysMonComponent = null;
	private ComponentName cpuComponent = null;
	private ComponentName memComponent = null;
	private ComponentName batteryComponent = null;
	/**
	 * Replaced on every updateWidgetCounts call; an empty array makes the matching update loop do
	 * nothing.
	 */
	private int[] sysMonWidgetIds = null;
	private int[] cpuWidgetIds = null;
	private int[] memWidgetIds = null;
	private int[] batteryWidgetIds = null;
	
	/**
	 * Created by trimHistory when null, so RefreshTask must call trimHistory before sampling.
	 * usage holds a 0-1 fraction after RefreshTask divides it by the core count and clamps it.
	 */
	CpuStats cpuData = null;
	HistoryGauge memData = null;
	/**
	 * level is the 0-1 fraction set by sampleBatteryLevel.
	 */
	private UsageGauge batteryData = null;
	/**
	 * Filled only by readMemoryStats, which RefreshTask calls only when a summary widget exists.
	 */
	private MemoryInfo memInfo = null;
	
	/**
	 * Created on first use and kept across refreshes; colors, size and values are reset before
	 * every draw.
	 */
	private GraphView cpuGraph = null;
	private GraphView memGraph = null;
	private GraphView batteryGraph = null;
	/**
	 * Each holds a bitmap only during one pass of its update loop and is recycled and set back to
	 * null after that widget is updated.
	 */
	private Bitmap cpuBitmap = null;
	private Bitmap memBitmap = null;
	private Bitmap batteryBitmap = null;
	
	/**
	 * One launcher instance is reused for every scheduled refresh.
	 */
	private Runnable refreshTask = new RefreshLauncher(this);
	
	/**
	 * Loaded on the first textSizeFor call.
	 */
	private int[] textSizes;
	
	/**
	 * Read directly by RefreshTask, which does nothing while this is null.
	 */
	Context context;
	
	/**
	 * Static graph styles are set here, so every GraphView shares them.
	 */
	public WidgetUpdater(Context ctx)
	{
		context = ctx;
		initGraphStyles(ctx);
	}

	/**
	 * Writes static GraphView fields, so the values apply to every graph instance; ctx is not
	 * used.
	 */
	public void initGraphStyles (Context ctx)
	{
		// Initialize graph style settings that can be static
		// since they are not affected by user preferences
		GraphView.showGrid = false;
		GraphView.gridColumns = 10;
		GraphView.gridRows = 10;
		GraphView.gridStep = 10;
		GraphView.backgroundColor = 0xAABBBBBB;
		GraphView.lineWidth = 2;
	}
	
	/**
	 * Starts the cycle on each resume, which also restarts a cycle that stopped because nothing
	 * was active.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// Start widget update
		scheduleRefresh();
	}
	
	/**
	 * Schedule a data refresh event as soon as possible.
	 */
	public void scheduleRefresh ()
	{
		post(refreshTask, true);
	}

	/**
	 * After refreshing data for widgets or status-bar notification,
	 * it schedules the next refresh after the user-configured period.
	 */
	@Override
	protected void onDataLoaded()
	{
		// Called at the end of a RefreshTask that found an active widget or notification. When
		// none is active the task returns early, nothing is reposted, and the cycle waits for
		// scheduleRefresh.
		postWithDelay(refreshTask, refreshPeriod * 1000, true);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onLoadSettings()
	{
		// Settings are read only when context is non-null; otherwise the field defaults stay in
		// force.
		registerPreferenceListener(context);
		// Hands the mode just read on, as onSharedPreferenceChanged does.
		SysMonController.setNotificationMode(context, displayMode);
	}

	/**
	 * Listen for preference changes during runtime
	 */
	@SuppressWarnings("deprecation")
	public void registerPreferenceListener (Context ctx)
	{
		// With a null context nothing is registered and the fields keep their current values.
		if (ctx != null) {
			// Register preference listener
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			prefs.registerOnSharedPreferenceChangeListener(this);
			readPreferences(prefs);
		}
	}

	/**
	 * Read and store all user-configurable data preferences
	 * @param prefs : shared preferences
	 */
	public void readPreferences (SharedPreferences prefs)
	{
		refreshPeriod = Preferences.getWidgetsAutoRefreshSeconds(prefs);
		displayMode = Preferences.getNotificationMode(prefs);
		historySize = Preferences.getWidgetsHistory(prefs);
		fontSizeIndex = Preferences.getWidgetsFont(prefs);
		
		// A stored value matching none of the three branches leaves clickAction unchanged, so it
		// always stays 1, 2 or 3.
		String clickActionVal = prefs.getString("sysmon_widget_click_action", "REFRESH_DATA");
		if (clickActionVal.equals("REFRESH_DATA"))
		{
			clickAction = 1;
		}
		else if (clickActionVal.equals("RUN_TASKMANAGER"))
		{
			clickAction = 2;
		}
		else if (clickActionVal.equals("CLEAR_MEMORY"))
		{
			clickAction = 3;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Keys outside this list are ignored. For listed keys the settings are reread, the
		// notification mode is passed on and an immediate refresh is requested.
		if (key.equals("widgets_autorefresh_period")
				|| key.equals("sysmon_widget_click_action")
				|| key.equals("widgets_history")
				|| key.equals("widgets_font")
				|| key.equals("program_notifications_enable")
				|| key.equals("cpu_notifications_enable")
				|| key.equals("mem_notifications_enable")
				|| key.equals("screen_off_clear_enable"))
		
		{
			readPreferences(prefs);
			SysMonController.setNotificationMode(context, displayMode);
			
			// Refresh data as soon as possible
			scheduleRefresh();
		}
	}
	
	/**
	 * Create missing data holders and reduce the size of history data
	 * to the specified limit.
	 * Create a new list containing available data within the limit,
	 * copy data to it and use this list instead of the original.
	 */
	final void trimHistory (Context context)
	{
		// Creates any missing holder or history list first, so the later steps of the same refresh
		// find them all present.
		if (cpuData == null)
		{
			cpuData = new CpuStats();
		}
		if (memData == null)
		{
			memData = new HistoryGauge();
		}
		if (batteryData == null)
		{
			batteryData = new UsageGauge();
		}
		if (memInfo == null)
		{
			memInfo = new MemoryInfo();
		}
		
		if (cpuData.history == null)
		{
			cpuData.history = new LinkedList<Float>();
		}
		if (memData.history == null)
		{
			memData.history = new LinkedList<Float>();
		}
		if (batteryData.history == null)
		{
			batteryData.history = new LinkedList<Float>();
		}
		
		// Keeps the last historySize entries, the newest, so reducing the limit from 60 to 30 keeps
		// entries 30 to 59. This must run before the sample methods, because their full-list branch
		// relies on the size never exceeding historySize.
		if (cpuData.history.size() > historySize)
		{
			// Copy available data within the limit to a new list
			LinkedList<Float> newlist = new LinkedList<Float>();
			// subList runs from size - historySize up to size, exclusive; with 45 entries and a
			// limit of 30 that copies indexes 15 to 44.
			newlist.addAll(cpuData.history.subList(cpuData.history.size() - historySize, cpuData.history.size()));
			
			// Clear original list to unallocate memory resources
			cpuData.history.clear();
			cpuData.history = null;
			
			cpuData.history = newlist;
		}
		
		if (memData.history.size() > historySize)
		{
			// Copy available data within the limit to a new list
			LinkedList<Float> newlist = new LinkedList<Float>();
			newlist.addAll(memData.history.subList(memData.history.size() - historySize, memData.history.size()));
			
			// Clear original list to unallocate memory resources
			memData.history.clear();
			memData.history = null;
			
			// Assign a reference of the new list to the history variable,
			// so that ongoing operations can continue with the new list
			memData.history = newlist;
		}
		
		if (batteryData.history.size() > historySize)
		{
			// Copy available data within the limit to a new list
			LinkedList<Float> newlist = new LinkedList<Float>();
			newlist.addAll(batteryData.history.subList(batteryData.history.size() - historySize, batteryData.history.size()));
			
			// Clear original list to unallocate memory resources
			batteryData.history.clear();
			batteryData.history = null;
			
			batteryData.history = newlist;
		}
	}
	
	/**
	 * Update number of available widgets
	 */
	private void updateWidgetCounts (Context context)
	{
		// The manager and the four component names are created once and reused.
		if (appWidgetManager == null)
		{
			appWidgetManager = AppWidgetManager.getInstance(context);
		}
		
		if (sysMonComponent == null)
			sysMonComponent = new ComponentName(context.getPackageName(), SysMonitorWidgetProvider.class.getName());
		if (cpuComponent == null)
			cpuComponent = new ComponentName(context.getPackageName(), CpuMonitorWidgetProvider.class.getName());
		if (memComponent == null)
			memComponent = new ComponentName(context.getPackageName(), MemoryMonitorWidgetProvider.class.getName());
		if (batteryComponent == null)
			batteryComponent = new ComponentName(context.getPackageName(), BatteryMonitorWidgetProvider.class.getName());
		
		// Ids are reread on every call, so widgets added or removed since the last refresh are
		// picked up.
		sysMonWidgetIds = appWidgetManager.getAppWidgetIds(sysMonComponent);
		cpuWidgetIds = appWidgetManager.getAppWidgetIds(cpuComponent);
		memWidgetIds = appWidgetManager.getAppWidgetIds(memComponent);
		batteryWidgetIds = appWidgetManager.getAppWidgetIds(batteryComponent);
		
		hasSysMonWidget = sysMonWidgetIds.length > 0;
		hasCpuWidget = cpuWidgetIds.length > 0;
		hasMemWidget = memWidgetIds.length > 0;
		hasBatteryWidget = batteryWidgetIds.length > 0;
	}
	
	/**
	 * Check to see if there are any active widgets or notifications
	 */
	public boolean hasActiveWidgets (Context context)
	{
		// Refreshes the widget flags and id arrays as a side effect, which the later update
		// methods rely on.
		updateWidgetCounts(context);
		
		// Reads the mode again from the context's preferences, overriding the value set by
		// readPreferences.
		displayMode = Preferences.getNotificationMode(context);

		// True when at least one widget of any kind exists or the notification mode is above 1.
		return hasSysMonWidget || hasCpuWidget || hasMemWidget || hasBatteryWidget || (displayMode > 1);
	}
	
	/**
	 * Read current internal and external storage statistics
	 */
	final void readMemoryStats ()
	{
		// Does nothing until trimHistory has created memInfo.
		if (memInfo != null)
		{
			memInfo.dataTotalBytes = SystemInfo.getDataTotalBytes();
			memInfo.dataFreeBytes = SystemInfo.getDataFreeBytes();
			memInfo.externalTotalBytes = SystemInfo.getExternalTotalBytes();
			memInfo.externalFreeBytes = SystemInfo.getExternalFreeBytes();
		}
	}
	
	/**
	 * Insert current cpu usage into the cpu history list,
	 * dropping the oldest value once the list is full
	 */
	@SuppressWarnings("boxing")
	final void sampleCpuUsage ()
	{
		// Records nothing without a CPU widget, so the CPU history only grows while one exists.
		if (hasCpuWidget && (cpuData.history != null))
		{
			if (cpuData.history.size() < historySize)
			{
				cpuData.history.add(cpuData.usage * 100);
			}
			else
			{
				// With a full list of 30, removeFirst leaves 29 entries and add at index 29
				// appends the new value at the end.
				cpuData.history.removeFirst();
				cpuData.history.add(historySize - 1, cpuData.usage * 100);
			}
		}
	}
	
	/**
	 * Sample current memory usage and insert data into memory history list
	 * Store both available memory and percent free, so that both
	 * are available later for drawing
	 */
	@SuppressWarnings("boxing")
	final void sampleMemoryUsage (Context context)
	{
		// Both values are set even without a memory widget, since the summary widget and the
		// notification read them. Only the percentage goes into the history.
		memData.availableKb = MemInfo.getAvailableMemory(context);
		memData.freePercent = MemInfo.getFreeMemoryPercent(context);
		
		if (hasMemWidget && memData.history != null)
		{
			if (memData.history.size() < historySize)
			{
				memData.history.add(memData.freePercent);
			}
			else
			{
				// Same drop-oldest, append-newest step as sampleCpuUsage, here with the free
				// percentage.
				memData.history.removeFirst();
				memData.history.add(historySize - 1, memData.freePercent);
			}
		}
	}

	/**
	 * Sample Battery level and insert data into battery history list
	 */
	@SuppressWarnings("boxing")
	final void sampleBatteryLevel (Context context)
	{
		// Registering a null receiver for the sticky battery broadcast returns the last battery
		// intent without subscribing to later ones.
		Intent batteryIntent = context.getApplicationContext()
				.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		// Get battery level as a fraction from 0 to 1
		int rawlevel = batteryIntent.getIntExtra("level", -1);
		// Read as a float so the division below yields a fraction; for example, level 45 over
		// scale 100 gives 0.45.
		float scale = batteryIntent.getIntExtra("scale", -1);
		// Reset first, so a -1 default for either extra leaves the level at 0 rather than the
		// previous reading.
		batteryData.level = 0;
			
		// Corner case of bad values returned for devices
		// that do not report battery level
		if (rawlevel >= 0 && scale > 0) {
			batteryData.level = rawlevel / scale;
		}

		// Stored as a percentage, so 0.45 enters the history as 45.
		if (hasBatteryWidget && batteryData.history != null)
		{
			if (batteryData.history.size() < historySize)
			{
				batteryData.history.add(batteryData.level * 100);
			}
			else
			{
				batteryData.history.removeFirst();
				batteryData.history.add(historySize - 1, batteryData.level * 100);
			}
		}
	}
	
	// Get selected font size
	private int textSizeFor (int index, Context context)
	{
		// Loads the size table once; an index past its end falls back to 10.
		if (textSizes == null)
			textSizes = context.getResources().getIntArray(R.array.widgetTextSizes);
		
		if (index < textSizes.length)
		{
			return textSizes[index];
		}
		else return 10;
	}

	// Set font size of a widget text view
	@SuppressWarnings("boxing")
	private void setTextSize (RemoteViews views, int id, int textsize)
	{
		// Invokes the text view's setTextSize(float) by method name, so the int is widened to a
		// float.
		views.setFloat(id, "setTextSize", textsize);
	}
	
	// Create empty bitmap for drawing graph
	private Bitmap createGraphBitmap (Context context)
	{
		// The bitmap measures 142 by 70 scaled by screen density, so a density of 2.0 gives 284 by
		// 140 pixels.
		final float scale = context.getResources().getDisplayMetrics().density;
		return Bitmap.createBitmap((int) (142 * scale), (int) (scale * 70), Bitmap.Config.ARGB_4444);
	}
	
	private float clampPercent (float percent)
	{
		// Values of 100 or more show as 99; lower values pass unchanged.
		return percent >= 100 ? 99 : percent;
	}

	/**
	 * Reads memInfo, cpuData, memData and batteryData as filled during this refresh, so
	 * RefreshTask calls it after readMemoryStats and the sample methods.
	 */
	@SuppressWarnings("boxing")
	public void updateSummaryWidgets(Context context)
	{
		// Calculate 1% of total storage, to scale the 0-100 progress indicator
		long dataTotalBlocksPercent = (long) (memInfo.dataTotalBytes * 0.01f);
		long externalTotalBlocksPercent = (long) (memInfo.externalTotalBytes * 0.01f);

		// Dividing free bytes by 1% of the total gives a whole percentage; for example,
		// 8,000,000,000 free of 32,000,000,000 gives 8,000,000,000 / 320,000,000 = 25.
		int dataFreeBlocksPercent = (int) (memInfo.dataFreeBytes / dataTotalBlocksPercent);
		int externalFreeBlocksPercent = (int) (memInfo.externalFreeBytes / externalTotalBlocksPercent);
		
		// usage is a fraction, so 0.372 becomes 37.2, and the bar and text show 37.
		float cpuPercent = clampPercent(cpuData.usage * 100);
		float memPercent = memData.freePercent;
		float batteryPercent = batteryData.level * 100;
		
		int textSize = textSizeFor(fontSizeIndex, context);
		PendingIntent pendingIntent = null;
		RemoteViews widgetView;
		// Each summary widget gets its own RemoteViews and its own click intent keyed by its
		// widget id.
		for (int widgetId : sysMonWidgetIds)
		{
			widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_portrait);
			if (widgetView != null)
			{
				// CPU usage
				setTextSize(widgetView, R.id.progressbar_0_text, textSize);
				widgetView.setTextColor(R.id.progressbar_0_text, context.getResources().getColor(R.color.grey_font_alpha));
				widgetView.setProgressBar(R.id.progressbar_0, 100, (int) cpuPercent, false);	// 0 - 100
				widgetView.setTextViewText(R.id.progressbar_0_text, (int) cpuPercent + "%");
				
				// Memory
				setTextSize(widgetView, R.id.progressbar_1_text, textSize);
				widgetView.setTextColor(R.id.progressbar_1_text, context.getResources().getColor(R.color.grey_font_alpha));
				widgetView.setProgressBar(R.id.progressbar_1, 100, (int) memPercent, false);	// 0 - 100
				// availableKb is divided by 1024 once before the megabyte suffix, while the byte
				// counts below are divided by 1024 twice.
				widgetView.setTextViewText(R.id.progressbar_1_text, GROUPED_TWO_DECIMAL_FORMAT.format((memData.availableKb / 1024f)) + context.getString(R.string.megabytes_str));
				
				// Battery level
				setTextSize(widgetView, R.id.progressbar_2_text, textSize);
				widgetView.setTextColor(R.id.progressbar_2_text, context.getResources().getColor(R.color.grey_font_alpha));
				widgetView.setProgressBar(R.id.progressbar_2, 100, (int) (batteryPercent), false);	// 0 - 100
				widgetView.setTextViewText(R.id.progressbar_2_text, (int) (batteryPercent) + "%");
				
				// Internal storage
				setTextSize(widgetView, R.id.progressbar_3_text, textSize);
				widgetView.setTextColor(R.id.progressbar_3_text, context.getResources().getColor(R.color.grey_font_alpha));
				widgetView.setProgressBar(R.id.progressbar_3, 100, dataFreeBlocksPercent, false);	// 0 - 100
				// Bytes divided by 1024 twice give megabytes, so 8,589,934,592 bytes becomes 8192
				// before formatting.
				widgetView.setTextViewText(R.id.progressbar_3_text, GROUPED_TWO_DECIMAL_FORMAT.format(memInfo.dataFreeBytes / 1024f / 1024f) + context.getString(R.string.megabytes_str));
				
				// External storage
				setTextSize(widgetView, R.id.progressbar_4_text, textSize);
				widgetView.setTextColor(R.id.progressbar_4_text, context.getResources().getColor(R.color.grey_font_alpha));
				widgetView.setProgressBar(R.id.progressbar_4, 100, externalFreeBlocksPercent, false);	// 0 - 100
				widgetView.setTextViewText(R.id.progressbar_4_text, GROUPED_TWO_DECIMAL_FORMAT.format(memInfo.externalFreeBytes / 1024f / 1024f) + context.getString(R.string.megabytes_str));
				
				// clickAction is always 1 to 3, so exactly one branch sets pendingIntent. Using
				// the widget id as request code keeps a separate PendingIntent per widget, each
				// updated in place through FLAG_UPDATE_CURRENT.
				if (clickAction == 1)
				{
					Intent refreshIntent = new Intent(context, SystemStatisticsService.class);
					refreshIntent.setAction(SystemInfo.ACTION_SERVICE_REFRESH_STATISTICS);
					pendingIntent = PendingIntent.getService(context, widgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				else if (clickAction == 2)
				{
					Intent runManagerIntent = new Intent().setClass(context, MainActivity.class);
					runManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					runManagerIntent.putExtra("IsAlarmIntent", false);
					pendingIntent = PendingIntent.getActivity(context, widgetId, runManagerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				else if (clickAction == 3)
				{
					Intent clearMemoryIntent = new Intent(context, SysMonBroadcastReceiver.class);
					clearMemoryIntent.setAction(SystemInfo.ACTION_CLEAR_MEMORY);
					clearMemoryIntent.putExtra("IsAlarmIntent", false);
					clearMemoryIntent.putExtra(SystemInfo.EXTRA_CLEAR_MEMORY_TYPE, SystemInfo.CLEAR_TYPE_FIRST);
					pendingIntent = PendingIntent.getBroadcast(context, widgetId, clearMemoryIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
				}
				// The same intent is set on the statistics area and on the root layout, so a tap
				// on either triggers it.
				widgetView.setOnClickPendingIntent(R.id.widget_statistics, pendingIntent);
				widgetView.setOnClickPendingIntent(R.id.root_widget_layout, pendingIntent);
				
				// A failure while updating one widget is swallowed, so the loop continues with the
				// remaining widgets.
				try
				{
					appWidgetManager.updateAppWidget(widgetId, widgetView);
				} catch (Throwable e) {}
			}
		}
	}

	/**
	 * Draws the CPU history graph and the current percentage into every CPU widget; all of them
	 * share one refresh PendingIntent with request code 0.
	 */
	@SuppressWarnings("boxing")
	public void updateCpuWidgets(Context context)
	{
		RemoteViews cpuWidgetView;
		
		if (cpuData != null)
		{
			// Refresh statistics on click
			Intent refreshIntent = new Intent(context, SystemStatisticsService.class);
			refreshIntent.setAction(SystemInfo.ACTION_SERVICE_REFRESH_STATISTICS);
			PendingIntent refreshPendingIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			int textSize = textSizeFor(fontSizeIndex, context);
			float cpuPercent = clampPercent(cpuData.usage * 100);
			
			for (int widgetId : cpuWidgetIds)
			{
				cpuWidgetView = new RemoteViews(context.getPackageName(), R.layout.widget_graph_layout_portrait);
				cpuWidgetView.setOnClickPendingIntent(R.id.image_graph, refreshPendingIntent);

				// The graph object is kept between refreshes, but a new bitmap is made for every
				// widget.
				if (cpuGraph == null) {
					cpuGraph = new GraphView();
				}
				
				cpuBitmap = createGraphBitmap(context);

				cpuGraph.lineColor = context.getResources().getColor(R.color.cpu_graph_LineColor);
				cpuGraph.lineBackgroundColor = context.getResources().getColor(R.color.cpu_graph_LineBackgroundColor);
				// Colors and size are reapplied before each draw, so a changed historySize takes
				// effect on the next refresh.
				cpuGraph.historySize = historySize;
				cpuGraph.setValues(cpuData.history);
				cpuBitmap = cpuGraph.drawOn(cpuBitmap);
				
				cpuWidgetView.setImageViewBitmap(R.id.image_graph, cpuBitmap);
	
				// Four bands, 0-20, over 20-50, over 50-80 and over 80, each with its own text
				// color.
				if (cpuPercent <= 20)
				{
					cpuWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFFFFFF);
				}
				else if (cpuPercent > 20 && cpuPercent <= 50)
				{
					cpuWidgetView.setTextColor(R.id.text_usage_graph, 0xBFF7FF16);
				}
				else if (cpuPercent > 50 && cpuPercent <= 80)
				{
					cpuWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFF8C00);
				}
				else if (cpuPercent > 80)
				{
					cpuWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFF000C);
				}
				
				setTextSize(cpuWidgetView, R.id.text_usage_graph, textSize);
				cpuWidgetView.setTextViewText(R.id.text_usage_graph,
					Html.fromHtml(context.getString(R.string.cpu_str) + ": " + GROUPED_TWO_DECIMAL_FORMAT.format(cpuPercent) + "%"));
				
				try
				{
					appWidgetManager.updateAppWidget(widgetId, cpuWidgetView);
				} catch (Throwable e) {}
				
				// Recycled right after the update, so cpuBitmap is null again before the next
				// widget.
				cpuBitmap.recycle();
				cpuBitmap = null;
			}
		}
	}

	/**
	 * Mirrors updateCpuWidgets for the free-memory percentage history, using the memory graph
	 * colors.
	 */
	@SuppressWarnings("boxing")
	public void updateMemoryWidgets(Context context)
	{
		RemoteViews memoryWidgetView;
		
		if (memData != null)
		{
			// Refresh statistics on click
			Intent refreshIntent = new Intent(context, SystemStatisticsService.class);
			refreshIntent.setAction(SystemInfo.ACTION_SERVICE_REFRESH_STATISTICS);
			PendingIntent refreshPendingIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			int textSize = textSizeFor(fontSizeIndex, context);

			for (int widgetId : memWidgetIds)
			{
				memoryWidgetView = new RemoteViews(context.getPackageName(), R.layout.widget_graph_layout_portrait);
				memoryWidgetView.setOnClickPendingIntent(R.id.image_graph, refreshPendingIntent);

				if (memGraph == null) {
					memGraph = new GraphView();
				}
				
				memBitmap = createGraphBitmap(context);

				memGraph.lineColor = context.getResources().getColor(R.color.mem_graph_LineColor);
				memGraph.lineBackgroundColor = context.getResources().getColor(R.color.mem_graph_LineBackgroundColor);
				memGraph.historySize = historySize;
				memGraph.setValues(memData.history);
				memBitmap = memGraph.drawOn(memBitmap);
				
				memoryWidgetView.setImageViewBitmap(R.id.image_graph, memBitmap);
	
				// Uses the CPU band colors in reverse order, so a free percentage at or below 20
				// gets the color CPU uses above 80.
				if (memData.freePercent <= 20)
				{
					memoryWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFF000C);
				}
				else if (memData.freePercent > 20 && memData.freePercent <= 50)
				{
					memoryWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFF8C00);
				}
				else if (memData.freePercent > 50 && memData.freePercent <= 80)
				{
					memoryWidgetView.setTextColor(R.id.text_usage_graph, 0xBFF7FF16);
				}
				else if (memData.freePercent > 80)
				{
					memoryWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFFFFFF);
				}
				
				setTextSize(memoryWidgetView, R.id.text_usage_graph, textSize);
				memoryWidgetView.setTextViewText(R.id.text_usage_graph,
					Html.fromHtml(context.getString(R.string.mem_str) + ": " + GROUPED_TWO_DECIMAL_FORMAT.format(memData.freePercent) + "%"));
				
				try
				{
					appWidgetManager.updateAppWidget(widgetId, memoryWidgetView);
				} catch (Throwable e) {}
				
				memBitmap.recycle();
				memBitmap = null;
			}
		}
	}
	
	/**
	 * Mirrors updateMemoryWidgets for battery level; the history already holds percentages, while
	 * level itself is the 0-1 fraction.
	 */
	@SuppressWarnings("boxing")
	public void updateBatteryWidgets(Context context)
	{
		RemoteViews batteryWidgetView;
		
		if (batteryData != null)
		{
			// Refresh statistics on click
			Intent refreshIntent = new Intent(context, SystemStatisticsService.class);
			refreshIntent.setAction(SystemInfo.ACTION_SERVICE_REFRESH_STATISTICS);
			PendingIntent refreshPendingIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			int textSize = textSizeFor(fontSizeIndex, context);
			
			for (int widgetId : batteryWidgetIds)
			{
				batteryWidgetView = new RemoteViews(context.getPackageName(), R.layout.widget_graph_layout_portrait);
				batteryWidgetView.setOnClickPendingIntent(R.id.image_graph, refreshPendingIntent);

				if (batteryGraph == null) {
					batteryGraph = new GraphView();
				}
				
				batteryBitmap = createGraphBitmap(context);

				batteryGraph.lineColor = context.getResources().getColor(R.color.bat_graph_LineColor);
				batteryGraph.lineBackgroundColor = context.getResources().getColor(R.color.bat_graph_LineBackgroundColor);
				batteryGraph.historySize = historySize;
				batteryGraph.setValues(batteryData.history);
				batteryBitmap = batteryGraph.drawOn(batteryBitmap);
				
				batteryWidgetView.setImageViewBitmap(R.id.image_graph, batteryBitmap);
	
				// Same reversed banding as the memory widget. level is a 0-1 fraction, so it is
				// scaled to a percentage before each comparison.
				if ((batteryData.level * 100) <= 20)
				{
					batteryWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFF000C);
				}
				else if ((batteryData.level * 100) > 20 && (batteryData.level * 100) <= 50)
				{
					batteryWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFF8C00);
				}
				else if ((batteryData.level * 100) > 50 && (batteryData.level * 100) <= 80)
				{
					batteryWidgetView.setTextColor(R.id.text_usage_graph, 0xBFF7FF16);
				}
				else if ((batteryData.level * 100) > 80)
				{
					batteryWidgetView.setTextColor(R.id.text_usage_graph, 0xBFFFFFFF);
				}
				
				setTextSize(batteryWidgetView, R.id.text_usage_graph, textSize);
				// Formats level times 100, so 0.45 is formatted as 45 before the percent sign.
				batteryWidgetView.setTextViewText(R.id.text_usage_graph,
					Html.fromHtml(context.getString(R.string.battery_str) + ": " + GROUPED_TWO_DECIMAL_FORMAT.format((batteryData.level * 100)) + "%"));
				
				try
				{
					appWidgetManager.updateAppWidget(widgetId, batteryWidgetView);
				} catch (Throwable e) {}
				
				// Same per-widget recycle as the CPU and memory loops.
				batteryBitmap.recycle();
				batteryBitmap = null;
			}
		}
	}
}
