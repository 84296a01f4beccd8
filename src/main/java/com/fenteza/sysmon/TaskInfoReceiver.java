/*
 * Closes TaskInfoActivity when a package-removed broadcast names the package the activity is
 * showing. Broadcasts with no action, another action or another package are ignored.
 */
package com.fenteza.sysmon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenteza.sysmon.util.SystemInfo;

class TaskInfoReceiver extends BroadcastReceiver {
    final TaskInfoActivity activity;

    TaskInfoReceiver(TaskInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (SystemInfo.ACTION_PACKAGE_REMOVED.equals(action)) {
                // Defaults to an empty string so the equals call below has a non-null receiver
                // when the extra is missing.
                String packageName = "";
                if (intent.getExtras() != null && intent.hasExtra(SystemInfo.EXTRA_PACKAGE_NAME)) {
                    packageName = intent.getStringExtra(SystemInfo.EXTRA_PACKAGE_NAME);
                }
                if (packageName.equals(activity.processInfo.packageName)) {
                    activity.finish();
                }
            }
        }
    }
}
