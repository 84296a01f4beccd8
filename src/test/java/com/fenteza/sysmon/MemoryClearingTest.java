/*
 * Robolectric tests that broadcast memory clearing, boot completed and package removal to the app
 * and check the results: the packages the fake activity manager ended, the stored next auto-kill
 * time and its alarm, the toast and notification shown, and the service started or stopped.
 * HostState.PhoneActivityManager.ended collects the ended packages in the order they were closed.
 * Every test starts from HostState.setUp followed by HostState.appRanBefore. Clearing is taken as
 * finished once the receiver has started some service, so each clearing helper first empties the
 * started-service queue and then waits for a new entry.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenteza.sysmon.services.SystemStatisticsService;
import com.fenteza.sysmon.util.IgnoreList;
import com.fenteza.sysmon.util.SystemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Memory clearing, boot and package removal: broadcasts to the manifest's SysMonBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MemoryClearingTest {
    /**
     * The application that receives the broadcasts; Robolectric gives each test a fresh instance.
     */
    private Application app;
    /**
     * Default shared preferences, where the tests write the settings the receiver reads before
     * they send a broadcast.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // HostState is reset before appRanBefore runs, so appRanBefore acts on freshly reset
        // state.
        HostState.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        HostState.appRanBefore();
    }

    /**
     * Runs one clearing under the named policy with the launcher in the foreground and returns the
     * packages it ended.
     */
    private List<String> clear(String policy) throws Exception {
        // Resetting host state on every call makes the returned list hold only this clearing's
        // packages, so one test can compare several policies in turn.
        HostState.setUp();
        // Puts a launcher task on top, so the foreground check spares the launcher rather than one
        // of the example apps.
        topTask("com.android.launcher");
        prefs.edit().putString("clear_mem_policy", policy).commit();
        return clear(new Intent(SystemInfo.ACTION_CLEAR_MEMORY));
    }

    private List<String> clear(Intent broadcast) throws Exception {
        // Without this, a service started earlier would satisfy the wait below at once, before
        // this broadcast had been handled.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(broadcast);
        HostState.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        return HostState.PhoneActivityManager.ended;
    }

    @Test
    public void clearingEndsTheAppsThatThePolicyNames() throws Exception {
        // Each stronger policy ends one app more: low ends only notes, medium adds maps, high adds
        // mail, and hard adds clock as well.
        assertEquals(Collections.singletonList("com.example.notes"), clear("low"));
        assertEquals(Arrays.asList("com.example.maps", "com.example.notes"), clear("medium"));
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps", "com.example.notes"), clear("high"));
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps", "com.example.notes", "com.example.clock"),
            clear("hard"));
    }

    @Test
    public void clearingSparesTheForegroundIgnoredOwnAndHiddenSystemApps() throws Exception {
        // Under hard, mail, maps, notes and clock would all be ended. With system tasks off, mail
        // and clock are spared, and ignoring maps leaves notes as the only app closed.
        prefs.edit().putString("clear_mem_policy", "hard").putBoolean("close_system_tasks_enable", false).commit();
        IgnoreList.addIgnored(app, "com.example.maps");
        assertEquals(Collections.singletonList("com.example.notes"), clear(new Intent(SystemInfo.ACTION_CLEAR_MEMORY)));
    }

    @Test
    public void theAlarmsClearShowsItsResultRefreshesTheTitleAndSetsTheNextAlarm() throws Exception {
        MainActivity activity = HostState.launch();
        // Clicking the auto-close row schedules the auto-kill alarm, which is fired by hand below.
        activity.findViewById(R.id.autoclose_layout).performClick();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        long now = System.currentTimeMillis();
        prefs.edit().putLong("AutoCloseNextTime", now - 1000).commit();  // the alarm's time has come
        // Clears the queue so the wait below is met only by the service that the alarm's clearing
        // starts.
        shadowOf(app).clearStartedServices();

        alarm.operation.send();
        HostState.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // No policy is set, so this is the medium result of two apps.
        assertEquals(Arrays.asList("com.example.maps", "com.example.notes"), HostState.PhoneActivityManager.ended);
        long next = prefs.getLong("AutoCloseNextTime", 0);
        // The next run must come at least 1800 s, which is 30 minutes, after the current one, and
        // the rescheduled alarm must fire at exactly that stored time.
        assertTrue(next >= now + 1800 * 1000L);
        assertEquals(next, shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());

        // The result toast and the title refresh come from the started service, so they appear
        // only after it runs.
        HostState.runStartedServices();
        HostState.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String time = new SimpleDateFormat("HH:mm").format(new Date(next));
        assertEquals("Auto-kill\nNext auto-kill: " + time + "\nMemory cleared, 2 apps closed\nFree memory: 600.00MB",
            ShadowToast.getTextOfLatestToast());
        assertEquals("Auto-kill: " + time, MainActivityTest.text(activity, R.id.titlebar_autokill_text));
    }

    @Test
    public void resultsStayHiddenWhenTurnedOff() throws Exception {
        prefs.edit().putBoolean("show_clearing_results_enable", false).commit();
        app.sendBroadcast(new Intent(SystemInfo.ACTION_CLEAR_MEMORY));
        // With results hidden, no service is started to wait on, so the refresh broadcast for the
        // UI marks the end of the clearing instead.
        HostState.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
            .anyMatch(intent -> SystemInfo.ACTION_AUTOCLOSE_REFRESH_UI.equals(intent.getAction())));
        assertEquals(2, HostState.PhoneActivityManager.ended.size());
        // The clearing still ended its two apps, but no service was started to show the result.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void bootReschedulesAutoKillAndKeepsTheServiceOnlyWithAutoStart() throws Exception {
        com.fenteza.sysmon.util.Preferences.setAutoKillEnabled(app, true);
        prefs.edit().putInt("widgets_font", 5).commit();  // stored by the first start's service
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The condition is already true, so this only lets HostState.waitFor do whatever it does
        // before it checks.
        HostState.waitFor(() -> true);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // On boot, auto-kill is rescheduled for the stored next time.
        assertEquals(prefs.getLong("AutoCloseNextTime", 0), shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(SystemStatisticsService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // With auto-start on, which is the default here, boot starts the statistics service and
        // never stops it.
        assertNull(shadowOf(app).getNextStoppedService());
        HostState.runStartedServices();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("System monitor is running", shadowOf(notifications).getAllNotifications().get(0)
            .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With auto-start off, the same boot broadcast stops the service instead.
        prefs.edit().putBoolean("autostart_enable", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        HostState.waitFor(() -> true);
        assertEquals(SystemStatisticsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void packageRemovalIsResentUnderTheAppsOwnAction() {
        HostState.packageRemoved("com.example.maps");
        Intent resent = null;
        // Keeps the last rebroadcast with the app's own action, so a stray earlier match cannot
        // hide the one that carries the package name.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SystemInfo.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) resent = intent;
        }
        assertNotNull(resent);
        assertEquals("com.example.maps", resent.getStringExtra(SystemInfo.EXTRA_PACKAGE_NAME));
    }

    /**
     * Replaces the shadow activity manager's task list with a single task whose top activity
     * belongs to pkg.
     */
    private static void topTask(String pkg) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Home");
        shadowOf(am).setTasks(Collections.singletonList(task));
    }
}
