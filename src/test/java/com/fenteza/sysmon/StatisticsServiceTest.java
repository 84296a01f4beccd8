/*
 * Robolectric tests for the statistics service and the home-screen widgets. After the service is
 * started, or a widget is created, the tests change preferences or the sticky battery broadcast
 * and wait until the notifications or the widget's remote views show the change. They check the
 * notification modes and how they take turns, every figure on the summary widget, the widget's
 * click actions, the graph widgets, and how screen off pauses refreshing and can clear memory.
 * Native graphics mode lets the graph widgets draw real bitmaps whose pixels can be compared.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenteza.sysmon.services.SystemStatisticsService;
import com.fenteza.sysmon.util.SystemInfo;
import com.fenteza.sysmon.widget.BatteryMonitorWidgetProvider;
import com.fenteza.sysmon.widget.CpuMonitorWidgetProvider;
import com.fenteza.sysmon.widget.MemoryMonitorWidgetProvider;
import com.fenteza.sysmon.widget.SysMonitorWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

/** The statistics service with its notifications, the home-screen widgets, and screen off and on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsServiceTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Shadow of the widget manager, used to create widgets and to inflate their current remote
     * views.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        HostState.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        HostState.appRanBefore();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Robolectric only records startService calls, so HostState.runStartedServices is what
     * actually brings the service up.
     */
    private void startService() {
        app.startService(new Intent(app, SystemStatisticsService.class));
        HostState.runStartedServices();
    }

    @Test
    public void notificationModeFollowsTheSettingsAtOnce() throws Exception {
        startService();
        prefs.edit().putBoolean("cpu_notifications_enable", true).commit();
        // The service reacts to the preference change by itself, with no restart.
        HostState.waitFor(() -> notification(R.layout.cpu_notifications_layout) != null);
        View cpu = notification(R.layout.cpu_notifications_layout).contentView.apply(app, null);
        assertTrue(text(cpu, R.id.notifications_text_info).matches("CPU usage: [0-9.]+%"));
        assertEquals("System Monitor", text(cpu, R.id.notifications_text_title));

        // Turning off the program notification removes every notification, the CPU one included.
        prefs.edit().putBoolean("program_notifications_enable", false).commit();
        HostState.waitFor(() -> notifications().getAllNotifications().isEmpty());
        assertTrue(notifications().getAllNotifications().isEmpty());

        prefs.edit().putBoolean("cpu_notifications_enable", false).putBoolean("program_notifications_enable", true).commit();
        // With CPU turned off and the program notification back on, only the plain running
        // notification remains.
        HostState.waitFor(() -> notifications().getAllNotifications().size() == 1);
        Notification program = notifications().getAllNotifications().get(0);
        assertEquals("System monitor is running", program.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void memoryNotificationThenBothInTurnEveryPeriod() throws Exception {
        startService();
        prefs.edit().putBoolean("mem_notifications_enable", true).commit();
        HostState.waitFor(() -> notification(R.layout.mem_notifications_layout) != null);
        View memory = notification(R.layout.mem_notifications_layout).contentView.apply(app, null);
        assertTrue(text(memory, R.id.notifications_text_info1).matches("Total memory: [0-9.]+MB"));
        // The host reports 600MB free, and the percentage is whatever share of total memory that
        // is.
        assertTrue(text(memory, R.id.notifications_text_info2).matches("Free memory: 600MB \\([0-9.]+%\\)"));

        prefs.edit().putBoolean("cpu_notifications_enable", true).commit();
        // With both memory and CPU on, memory is still shown first and CPU is not shown yet.
        HostState.waitFor(() -> notification(R.layout.mem_notifications_layout) != null);
        assertNull(notification(R.layout.cpu_notifications_layout));
        // After one 10 s period the CPU notification replaces the memory one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        HostState.waitFor(() -> notification(R.layout.cpu_notifications_layout) != null);
        assertNotNull(notification(R.layout.cpu_notifications_layout));
        assertNull(notification(R.layout.mem_notifications_layout));
    }

    @Test
    public void summaryWidgetShowsEveryFigureAndItsClickFollowsTheSetting() throws Exception {
        // Creating the widget starts the service that fills it, so the service is run right away.
        int id = widgets.createWidget(SysMonitorWidgetProvider.class, R.layout.widget_layout_portrait);
        HostState.runStartedServices();
        refreshed(id, R.id.progressbar_2_text, shown -> !shown.isEmpty());
        View view = widgets.getViewFor(id);
        assertTrue(text(view, R.id.progressbar_0_text).matches("[0-9]+%"));
        // Figures come from the host: free memory 600.00MB and battery 45%. The bars for the last
        // two figures hold their percentages.
        assertEquals("600.00MB", text(view, R.id.progressbar_1_text));
        assertEquals("45%", text(view, R.id.progressbar_2_text));
        assertEquals(45, ((ProgressBar) view.findViewById(R.id.progressbar_2)).getProgress());
        assertEquals("976.56MB", text(view, R.id.progressbar_3_text));
        assertEquals(25, ((ProgressBar) view.findViewById(R.id.progressbar_3)).getProgress());
        assertEquals("5,859.38MB", text(view, R.id.progressbar_4_text));
        assertEquals(75, ((ProgressBar) view.findViewById(R.id.progressbar_4)).getProgress());

        // Under the default click action, a click clears memory and ends two apps.
        widgets.getViewFor(id).performClick();
        HostState.waitFor(() -> !HostState.PhoneActivityManager.ended.isEmpty());
        assertEquals(2, HostState.PhoneActivityManager.ended.size());

        // Each click action is paired with a different battery level, so the wait inside clickWith
        // is met only after a refresh that also carried the new setting.
        clickWith(id, "RUN_TASKMANAGER", 80);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        clickWith(id, "REFRESH_DATA", 60);
        assertEquals(SystemInfo.ACTION_SERVICE_REFRESH_STATISTICS, shadowOf(app).getNextStartedService().getAction());
    }

    /** Changes the click action and the battery, waits for the widget to show the new level, then clicks it. */
    private void clickWith(int id, String action, int level) throws Exception {
        // Level and scale are both sent, so the widget shows the level as its percentage.
        battery(level);
        prefs.edit().putString("sysmon_widget_click_action", action).commit();
        refreshed(id, R.id.progressbar_2_text, (level + "%")::equals);
        // Clears the queue so the REFRESH_DATA check reads the service started by this click.
        shadowOf(app).clearStartedServices();
        widgets.getViewFor(id).performClick();
        // Runs the work the click queued before the caller inspects what it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffPausesTheRefreshAndScreenOnResumesIt() throws Exception {
        int id = widgets.createWidget(BatteryMonitorWidgetProvider.class, R.layout.widget_graph_layout_portrait);
        HostState.runStartedServices();
        refreshed(id, R.id.text_usage_graph, shown -> !shown.isEmpty());
        battery(80);
        // The battery changes only after the widget has drawn 45%, so the screen-off pause is what
        // keeps 80 from showing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // This wait must run out without its condition becoming true, because the assertion after
        // it requires the widget to still show the old level while the screen is off.
        HostState.waitFor(() -> text(widgets.getViewFor(id), R.id.text_usage_graph).equals("Battery: 80.00%"));
        assertEquals("Battery: 45.00%", text(widgets.getViewFor(id), R.id.text_usage_graph));
        // Without screen_off_clear_enable, screen off ends no apps.
        assertTrue(HostState.PhoneActivityManager.ended.isEmpty());

        // Screen on resumes refreshing, and the next refresh shows the new level.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        HostState.waitFor(() -> text(widgets.getViewFor(id), R.id.text_usage_graph).equals("Battery: 80.00%"));
        assertEquals("Battery: 80.00%", text(widgets.getViewFor(id), R.id.text_usage_graph));
    }

    @Test
    public void screenOffClearsMemoryWhenSetAndTheServiceShowsTheResult() throws Exception {
        prefs.edit().putBoolean("screen_off_clear_enable", true).commit();
        startService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The clearing ends when the receiver starts the service that shows the result.
        HostState.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(2, HostState.PhoneActivityManager.ended.size());
        HostState.runStartedServices();
        HostState.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast starts with the reason, screen off here, followed by the count of apps closed
        // and the free memory.
        assertEquals("Memory cleared on screen off\nMemory cleared, 2 apps closed\nFree memory: 600.00MB",
            ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sticky, so it is also delivered to receivers that register after it was sent.
     */
    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void graphWidgetsDrawTheirHistoryAndFigure() throws Exception {
        int cpu = widgets.createWidget(CpuMonitorWidgetProvider.class, R.layout.widget_graph_layout_portrait);
        int memory = widgets.createWidget(MemoryMonitorWidgetProvider.class, R.layout.widget_graph_layout_portrait);
        int battery = widgets.createWidget(BatteryMonitorWidgetProvider.class, R.layout.widget_graph_layout_portrait);
        HostState.runStartedServices();
        refreshed(battery, R.id.text_usage_graph, shown -> !shown.isEmpty());
        battery(46);
        // One 10 s period is enough for the next refresh to read the new level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        refreshed(battery, R.id.text_usage_graph, "Battery: 46.00%"::equals);

        TextView batteryText = widgets.getViewFor(battery).findViewById(R.id.text_usage_graph);
        assertEquals("Battery: 46.00%", batteryText.getText().toString());
        assertEquals(0xBFFF8C00, batteryText.getCurrentTextColor());
        assertTrue(text(widgets.getViewFor(cpu), R.id.text_usage_graph).matches("CPU: [0-9.,]+%"));
        assertTrue(text(widgets.getViewFor(memory), R.id.text_usage_graph).matches("Free memory: [0-9.,]+%"));
        Bitmap graph = ((BitmapDrawable) ((ImageView) widgets.getViewFor(battery).findViewById(R.id.image_graph))
            .getDrawable()).getBitmap();
        // A pixel near the top and one near the bottom differ, so the graph drew something rather
        // than a blank area.
        assertNotEquals(graph.getPixel(1, 1), graph.getPixel(1, graph.getHeight() - 2));
    }

    /**
     * Waits until the widget's text is as wanted and the refresh that drew it has finished: the views
     * reach the widget in order, so its text shows before its click, and a finished refresh schedules
     * the next.
     */
    private void refreshed(int id, int textId, Predicate<String> wanted) throws InterruptedException {
        // getNextScheduledTaskTime is zero when the main looper has nothing scheduled, so a
        // nonzero value means the next refresh is already queued.
        HostState.waitFor(() -> wanted.test(text(widgets.getViewFor(id), textId))
            && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    /**
     * Reads a TextView's text from an inflated view, such as a widget or a notification layout.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /**
     * Finds a notification by its custom layout and returns null if none matches. Notifications
     * without a custom view, such as the plain running one, are skipped.
     */
    private Notification notification(int layout) {
        for (Notification notification : notifications().getAllNotifications()) {
            if (notification.contentView != null && notification.contentView.getLayoutId() == layout) return notification;
        }
        return null;
    }
}
