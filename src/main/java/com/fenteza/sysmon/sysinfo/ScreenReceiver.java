/*
 * Broadcast receiver tied to a MonitorService. It routes screen-off and screen-on actions to the
 * service's pause, clear and refresh methods.
 */
package com.fenteza.sysmon.sysinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off pauses monitoring and asks for the screen-off memory clear; screen on resumes it.
 */
class ScreenReceiver extends BroadcastReceiver {
    final MonitorService owner;

    ScreenReceiver(MonitorService owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Putting the constant first means a null action cannot throw. Any other action matches
        // neither branch and is ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            owner.pauseMonitoring();
            owner.requestScreenOffClear(context);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            owner.refreshMonitoring(context);
        }
    }
}
