/*
 * Shows a long, centered toast naming the entry that could not be launched. LaunchPackageRunnable
 * posts it with runOnUiThread because the launch attempt runs on a background thread.
 */
package com.fenteza.sysmon.adapters;

import android.view.Gravity;
import android.widget.Toast;

import com.fenteza.sysmon.model.AppEntry;

class LaunchFailedToastRunnable implements java.lang.Runnable {
    final LaunchPackageRunnable launcher;
    private final AppEntry item;

    LaunchFailedToastRunnable(LaunchPackageRunnable launcher, AppEntry item) {
        this.launcher = launcher;
        this.item = item;
    }

    @Override
    public void run() {
        Toast msg = Toast.makeText(launcher.adapter.getActivity(),
                "Cannot launch application: [ " + item.name + " ]", Toast.LENGTH_LONG);
        msg.setGravity(Gravity.CENTER, 0, 0);
        msg.show();
    }
}
