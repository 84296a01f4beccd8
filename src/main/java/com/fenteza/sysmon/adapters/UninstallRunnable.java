/*
 * Calls ProcessHelper.uninstallApp for one package from a background thread, holding the adapter's
 * shared static lock so package actions run one at a time.
 */
package com.fenteza.sysmon.adapters;

import com.fenteza.sysmon.util.ProcessHelper;

class UninstallRunnable implements java.lang.Runnable {
    final PackageListAdapter adapter;
    private final String packageName;

    UninstallRunnable(PackageListAdapter adapter, String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        synchronized (adapter.lock) {
            ProcessHelper.uninstallApp(adapter.getActivity(), packageName);
        }
    }
}
