/*
 * Robolectric tests of MainActivity on HostState's phone. They cover what the first launch writes
 * and shows in the title bar, taps that refresh one figure, the auto-close alarm toggle, and the
 * options menu. Each test starts from a fresh HostState.setUp.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenteza.sysmon.services.SystemStatisticsService;
import com.fenteza.sysmon.util.SystemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostState.setUp();
    }

    @Test
    public void launchWritesDefaultsFillsTitleBarAndStartsTheService() throws Exception {
        MainActivity activity = HostState.launch();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The first-run flag reads true when missing, so false proves the launch wrote it.
        assertFalse(prefs.getBoolean("IsProgramFirstRun", true));
        assertEquals("medium", prefs.getString("clear_mem_policy", null));
        assertTrue(app.getSharedPreferences("ignore_list_tasks", 0).contains(app.getPackageName()));

        // 600 MiB of available memory, 629,145,600 bytes, divided by 1024 twice gives 600.0.
        assertEquals("Memory: 600.0MB", text(activity, R.id.titlebar_mem_text));
        assertEquals("Battery: 45%", text(activity, R.id.titlebar_battery_text));
        assertEquals(45, ((ProgressBar) activity.findViewById(R.id.titlebar_battery_progress)).getProgress());
        assertEquals("Auto-kill: Off", text(activity, R.id.titlebar_autokill_text));
        // Tab 1 must start with its pressed background, identified by the drawable's resource id.
        assertEquals(R.drawable.buttons_2_pressed,
            shadowOf(activity.findViewById(R.id.switch_tab_1).getBackground()).getCreatedFromResId());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.screens_pager)).getAdapter().getCount());
        // The first entry in the started-service queue must be SystemStatisticsService.
        assertEquals(SystemStatisticsService.class.getName(),
            shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void memoryAndBatteryTapsRefreshOnlyTheirFigure() throws Exception {
        MainActivity activity = HostState.launch();
        // Memory and battery both change before any tap, so each tap shows whether it re-reads
        // only its own figure. Only availMem is set here.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 300L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A new sticky battery intent with only level and scale; it replaces the one from setUp.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        activity.findViewById(R.id.memory_layout).performClick();
        HostState.settle(activity);
        assertEquals("Memory: 300.0MB", text(activity, R.id.titlebar_mem_text));
        // The memory tap must not touch the battery text, which still shows the old 45%.
        assertEquals("Battery: 45%", text(activity, R.id.titlebar_battery_text));
        activity.findViewById(R.id.battery_layout).performClick();
        HostState.settle(activity);
        assertEquals("Battery: 80%", text(activity, R.id.titlebar_battery_text));
        assertEquals(80, ((ProgressBar) activity.findViewById(R.id.titlebar_battery_progress)).getProgress());
    }

    @Test
    public void autoCloseTapSetsTheAlarmAndASecondTapCancelsIt() throws Exception {
        MainActivity activity = HostState.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        activity.findViewById(R.id.autoclose_layout).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long next = prefs.getLong("AutoCloseNextTime", 0);
        assertTrue(next > System.currentTimeMillis() + 29 * 60 * 1000L);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(next, alarm.getTriggerAtMs());
        // The alarm's PendingIntent is unwrapped to check that it carries the clear-memory action
        // with the second clear type.
        Intent clear = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SystemInfo.ACTION_CLEAR_MEMORY, clear.getAction());
        assertEquals(SystemInfo.CLEAR_TYPE_SECOND, clear.getIntExtra(SystemInfo.EXTRA_CLEAR_MEMORY_TYPE, 0));
        // The title bar must show the scheduled time as HH:mm, in the default locale and time
        // zone.
        assertEquals("Auto-kill: " + new SimpleDateFormat("HH:mm").format(new Date(next)),
            text(activity, R.id.titlebar_autokill_text));

        activity.findViewById(R.id.autoclose_layout).performClick();
        // The second tap cancels the alarm and writes 0 as the next time; the -1 default proves
        // the key still exists. The title bar then shows Off.
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, prefs.getLong("AutoCloseNextTime", -1));
        assertEquals("Auto-kill: Off", text(activity, R.id.titlebar_autokill_text));
    }

    @Test
    public void optionsMenuOpensSettingsAndIgnoreListAndExits() throws Exception {
        MainActivity activity = HostState.launch();
        // Menu items 1, 2 and 3 are settings, ignore list and exit; the first two only start
        // activities.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(2);
        assertEquals(IgnoreListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exit is tried with screen-off clearing enabled, committed synchronously before the
        // click.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("screen_off_clear_enable", true).commit();
        shadowOf(activity).clickMenuItem(3);
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads a TextView's current text; it throws if the id does not belong to a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
