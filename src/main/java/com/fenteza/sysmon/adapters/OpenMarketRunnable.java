/*
 * Opens the store page for one package from a background thread, holding the adapter's shared
 * static lock like the other package-action runnables.
 */
package com.fenteza.sysmon.adapters;

import com.fenteza.sysmon.util.SystemInfo;

class OpenMarketRunnable implements java.lang.Runnable {
    final PackageListAdapter adapter;
    private final String packageName;

    OpenMarketRunnable(PackageListAdapter adapter, String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        synchronized (adapter.lock) {
            SystemInfo.openMarketPage(adapter.getActivity(), packageName);
        }
    }
}
