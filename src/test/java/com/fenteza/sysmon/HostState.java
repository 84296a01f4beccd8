/*
 * Test fixture that builds a simulated phone under Robolectric. setUp installs the APPS rows as
 * packages and running processes, fakes memory, battery, storage, a sensor, networks and wifi, and
 * resets the app's static flags. launch and settle then start MainActivity and pump its looper.
 * The shadow subclasses make process kills and widget updates behave as they would on a device,
 * and the remaining helpers deliver started services, package removal and extra processes. setUp
 * must run before launch in every test.
 */
package com.fenteza.sysmon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.RemoteViews;

import com.fenteza.sysmon.services.SystemStatisticsService;
import com.fenteza.sysmon.util.IgnoreList;
import com.fenteza.sysmon.util.SystemInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a phone holds before the app starts: installed apps, their processes, battery, a foreground task. */
public final class HostState {
    /** package, label, importance, launchable, system flag */
    static final Object[][] APPS = {
        {"com.example.mail", "Mail", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, true, false},
        {"com.example.maps", "Maps", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND, true, false},
        {"com.example.notes", "Notes", ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY, false, false},
        {"com.example.clock", "Clock", ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE, false, true},
    };
    /**
     * 600 MiB in bytes. MainActivityTest reads it back as "Memory: 600.0MB", and total memory is
     * set to four times it, 2400 MiB.
     */
    static final long AVAILABLE_MEMORY = 600L * 1024 * 1024;

    /**
     * The one service instance that runStartedServices creates and reuses; setUp drops it so each
     * test starts without one.
     */
    private static ServiceController<SystemStatisticsService> service;

    /** A fresh phone, and a fresh process of the app: its static state starts anew. */
    public static void setUp() {
        // ended is static and would otherwise keep the kills from a previous test.
        PhoneActivityManager.ended.clear();
        service = null;
        // Both flags are static in the app, so they are reset here to not running and not paused.
        SystemStatisticsService.running = false;
        SystemInfo.refreshPaused = false;
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Pids are handed out in APPS order: Mail gets 1001, Maps 1002, Notes 1003, Clock 1004,
        // and the app itself 1005.
        int pid = 1001;
        for (Object[] entry : APPS) {
            String pkg = (String) entry[0];
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // The version follows the pid, so Mail gets versionName "2.1001" and versionCode 1001.
            info.versionName = "2." + pid;
            info.versionCode = pid;
            info.requestedPermissions = new String[] {"android.permission.INTERNET"};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = (String) entry[1];
            // Only Clock gets the system flag.
            if ((Boolean) entry[4]) info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
            pm.installPackage(info);
            // Only Mail and Maps get a main activity with a MAIN/LAUNCHER filter, so only they
            // resolve as launchable; Notes and Clock stay installed without one.
            if ((Boolean) entry[3]) {
                ComponentName main = new ComponentName(pkg, pkg + ".Main");
                pm.addActivityIfNotPresent(main);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                pm.addIntentFilterForActivity(main, filter);
            }
            // Post-increment: this process takes the current pid, and the next app gets the
            // following one.
            processes.add(process(pkg, pid++, (Integer) entry[2]));
        }
        // The app's own process is listed too, as foreground, with the pid left over after the
        // loop.
        processes.add(process(app.getPackageName(), pid, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Mail's Main is the top activity of the only running task.
        task.topActivity = new ComponentName("com.example.mail", "com.example.mail.Main");
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = AVAILABLE_MEMORY;
        // Total memory is 4 × 600 MiB; the other MemoryInfo fields keep their defaults.
        memory.totalMem = 4L * AVAILABLE_MEMORY;
        shadowOf(am).setMemoryInfo(memory);

        // The broadcast is sticky, so a registerReceiver call with a null receiver returns this
        // intent at once. A level of 45 on a scale of 100 is what the title bar shows as 45%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123));
        // Data storage gets 1,000,000 blocks with a quarter free; external storage gets 2,000,000
        // blocks with 1,500,000 free and available. The block size comes from ShadowStatFs.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1500000, 1500000);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Light sensor");
        // The vendor is written by reflection on the framework's field.
        ReflectionHelpers.setField(light, "mVendor", "Example Devices");
        shadowOf(sensors).addSensor(light);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Type names are set by reflection: wifi networks read "WIFI" and every other type reads
        // "MOBILE".
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName",
                network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration home = new WifiConfiguration();
        // The SSID carries its own double quotes, as WifiConfiguration stores quoted network
        // names.
        home.SSID = "\"HomeNet\"";
        home.BSSID = "00:11:22:33:44:55";
        wifi.addNetwork(home);
        // These permissions are granted up front so the app's permission checks succeed.
        shadowOf(app).grantPermissions("android.permission.KILL_BACKGROUND_PROCESSES",
            "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.GET_TASKS");
    }

    /** What the app's first run left on the phone: its default settings and ignore list. */
    public static void appRanBefore() {
        // Called before launch to simulate a later start, in which the defaults and the default
        // ignore list already exist.
        com.fenteza.sysmon.util.Preferences.resetDefaults(RuntimeEnvironment.getApplication());
        IgnoreList.addDefaultIgnored(RuntimeEnvironment.getApplication());
    }

    /** Starts MainActivity from the launcher intent, as a phone's home screen does. */
    public static MainActivity launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved through the package manager, so the manifest's launcher activity
        // is used rather than a hand-made intent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate and resume, then makes the window visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Lets background loads finish and draws frames, as a phone would, so the pager scrolls. */
    public static void settle(Activity activity) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        // The bitmap is at least 1×1, because createBitmap rejects zero sizes and the window may
        // not be laid out yet.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
            Bitmap.Config.ARGB_8888);
        // The 20 rounds advance the looper clock by 2 s in total. The real sleeps, about 0.8 s in
        // all, let background threads finish between rounds.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(new Canvas(frame));
            Thread.sleep(40);
        }
    }

    /** Runs the main looper, without moving its clock, until the background work meets the condition. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, for about 5 s. It returns quietly even if the
        // condition never holds, so callers must assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs whatever the background work posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service intents that the app started, as Android does: one service, created once. */
    public static void runStartedServices() {
        Intent intent;
        // Each call takes the next queued start, so the loop drains the queue in order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                // The service is built and created once, on the first intent; later intents reach
                // the same instance, as they would a running service.
                service = Robolectric.buildService(SystemStatisticsService.class, intent).create();
            }
            // Every start uses flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * A phone's ActivityManager: each call lists the running processes afresh, an ended app's process
     * leaves that list, and each end is recorded.
     */
    @Implements(ActivityManager.class)
    public static class PhoneActivityManager extends ShadowActivityManager {
        static final List<String> ended = new ArrayList<>();

        @Implementation
        @Override
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
            // The result is a copy, so callers that edit it cannot change the shadow's stored
            // list; null stays null.
            return processes == null ? null : new ArrayList<>(processes);
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            ended.add(packageName);
            // Every process named after the package leaves the list, including extra ones added by
            // startProcess.
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>(getRunningAppProcesses());
            left.removeIf(process -> process.processName.equals(packageName));
            setProcesses(left);
        }
    }

    /**
     * The system's PACKAGE_REMOVED for a package, delivered to the manifest's receivers as a phone
     * does: Robolectric registers them without their data scheme, so it never matches them itself.
     */
    public static void packageRemoved(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        // A "package:" URI with the package name as its scheme-specific part, as the system sends
        // it.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", packageName, null));
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Receivers are matched by action only, so every receiver listening for
            // PACKAGE_REMOVED gets the intent regardless of its data filter.
            if (wrapper.intentFilter.hasAction(intent.getAction())) {
                wrapper.broadcastReceiver.onReceive(app, intent);
            }
        }
        // Runs any work the receivers posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone's widget host: it gets a copy of the views, so the app may recycle its bitmaps afterwards. */
    @Implements(AppWidgetManager.class)
    public static class PhoneAppWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // A round trip through a Parcel gives the host its own copy. The parcel is rewound
            // before reading and recycled afterwards.
            Parcel parcel = Parcel.obtain();
            views.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.updateAppWidget(appWidgetId, RemoteViews.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
    }

    /** A second, empty process of an app starts beside the running ones. */
    public static void startProcess(String name, int pid) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The list is copied so it can grow without touching the current one; the new process is
        // appended last.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        processes.add(process(name, pid, ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY));
        shadowOf(am).setProcesses(processes);
    }

    static ActivityManager.RunningAppProcessInfo process(String name, int pid, int importance) {
        ActivityManager.RunningAppProcessInfo info =
            new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
        info.importance = importance;
        return info;
    }
}
