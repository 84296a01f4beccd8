/*
 * Refreshes MainActivity's title status when the auto-close refresh broadcast arrives, which
 * BackgroundUpdateTask sends after clearing tasks; other actions are ignored.
 */
package com.fenteza.sysmon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenteza.sysmon.util.SystemInfo;

class MainReceiver extends BroadcastReceiver {

    final MainActivity activity;
    MainReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(SystemInfo.ACTION_AUTOCLOSE_REFRESH_UI)) {
            activity.updateTitleStatus();
        }
    }
}
