/*
 * Opens the app settings screen for one package from a background thread, under the adapter's
 * shared static lock like the other package actions.
 */
package com.fenteza.sysmon.adapters;

import com.fenteza.sysmon.util.ProcessHelper;

class ShowDetailsRunnable implements java.lang.Runnable {
    final PackageListAdapter adapter;
    private final String packageName;

    ShowDetailsRunnable(PackageListAdapter adapter, String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        synchronized (adapter.lock) {
            ProcessHelper.openAppSettings(adapter.getActivity(), packageName);
        }
    }
}
