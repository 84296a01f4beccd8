/*
 * Couples a WidgetUpdater with screen on and off broadcasts and a ToastHandler for a given
 * Context. attach registers ScreenReceiver, creates the updater and handler if missing, and
 * resumes the updater. The monitoring methods then forward start, resume, pause and destroy to the
 * updater, synchronized on this instance. handleBundle turns a Bundle into a handler message whose
 * what comes from its "Message" int, which ToastHandler uses to pick a toast, and
 * requestScreenOffClear sends an ordered clear-memory broadcast when the screen-off-clear
 * preference is on.
 */
package com.fenteza.sysmon.sysinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenteza.sysmon.SysMonBroadcastReceiver;
import com.fenteza.sysmon.util.NumberFormats;
import com.fenteza.sysmon.util.Preferences;
import com.fenteza.sysmon.util.SystemInfo;

public class MonitorService implements NumberFormats {

    /**
     * One receiver serves both the screen-off and screen-on filters.
     */
    private final BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    public Handler handler = null;

    private WidgetUpdater monitor;

    private Context context;

    public MonitorService(final Context context) {
        this.context = context;
        attach(context);
    }

    public void attach(Context context) {
        // When the context changes, the receiver is first unregistered from the old one.
        if (this.context != context) unregisterScreenReceiver();
        this.context = context;
        registerScreenReceiver();
        // The updater is created once and stays bound to the first context it got.
        if (monitor == null) {
            monitor = new WidgetUpdater(context);
        }
        if (handler == null) {
            // A Handler built without a Looper binds to the calling thread's Looper, so attach
            // must run on a thread that has one.
            handler = new ToastHandler();
        }
        if (null != monitor) {
            monitor.onResume();
        }
    }

    public void handleBundle(final Bundle bundle) {
        if (bundle != null) {
            // Relies on handler having been created by attach; a bundle without "Message" yields
            // what 0, for which ToastHandler shows nothing.
            Message message = handler.obtainMessage();
            message.what = bundle.getInt("Message");
            message.setData(bundle);
            sendMessage(message);
        }
    }

    public void sendMessage(final Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public synchronized void startMonitoring() {
        if (null != this.monitor) {
            this.monitor.scheduleRefresh();
        }
    }

    public synchronized void refreshMonitoring(final Context context) {
        if (null != this.monitor) {
            this.monitor.onResume();
        }
    }

    public synchronized void pauseMonitoring() {
        if (null != this.monitor) {
            this.monitor.onPause();
        }
    }

    public synchronized void stopMonitoring() {

        if (null != this.monitor) {
            this.monitor.destroy();
        }

        unregisterScreenReceiver();

    }

    private void registerScreenReceiver() {

        if (context != null && screenReceiver != null) {
            // The same receiver is registered twice; a single unregisterReceiver call removes both
            // registrations.
            context.registerReceiver(screenReceiver, new IntentFilter(
                    Intent.ACTION_SCREEN_OFF));
            context.registerReceiver(screenReceiver, new IntentFilter(
                    Intent.ACTION_SCREEN_ON));
        }
    }

    private void unregisterScreenReceiver() {

        if (null != screenReceiver && null != context) {
            context.unregisterReceiver(screenReceiver);
        }
    }

    final void requestScreenOffClear(Context context) {
        
        if (Preferences.isScreenOffClearEnabled(context)) {
            Intent intent = new Intent(context, SysMonBroadcastReceiver.class);
            intent.setAction(SystemInfo.ACTION_CLEAR_MEMORY);
            // Requests the clear with CLEAR_TYPE_THIRD as the clear type.
            intent.putExtra(SystemInfo.EXTRA_CLEAR_MEMORY_TYPE,
                    SystemInfo.CLEAR_TYPE_THIRD);
            // Sent as an ordered broadcast with no permission required of receivers.
            context.sendOrderedBroadcast(intent, null);
        }

    }

}
