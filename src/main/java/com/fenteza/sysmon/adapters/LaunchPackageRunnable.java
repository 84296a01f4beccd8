/*
 * Launches one package from a background thread while holding PackageListAdapter's shared static
 * lock, so it runs one at a time with the other package actions.
 */
package com.fenteza.sysmon.adapters;

import android.content.Intent;

import com.fenteza.sysmon.model.AppEntry;
import com.fenteza.sysmon.util.ProcessHelper;

class LaunchPackageRunnable implements java.lang.Runnable {
    final PackageListAdapter adapter;
    private final AppEntry item;

    LaunchPackageRunnable(PackageListAdapter adapter, AppEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void run() {
        synchronized (adapter.lock) {
            Intent i = ProcessHelper.getLaunchIntent(adapter.getActivity(), item.key);
            // A null launch intent means there is nothing to start, so the failure toast is posted
            // to the UI thread instead.
            if (i == null) {
                if (adapter.getActivity() != null) {
                    adapter.getActivity().runOnUiThread(new LaunchFailedToastRunnable(this, item));
                }
                return;
            }
            try {
                adapter.getActivity().startActivity(i);
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }
}
