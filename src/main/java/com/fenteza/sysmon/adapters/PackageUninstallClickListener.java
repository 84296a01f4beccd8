/*
 * Passes the clicked row's package to the adapter's uninstall action, which runs on a background
 * thread. The view tag gives the row position, and positions past the end of the list are ignored.
 */
package com.fenteza.sysmon.adapters;

import android.view.View;

import com.fenteza.sysmon.model.AppEntry;

class PackageUninstallClickListener implements View.OnClickListener {
    final PackageListAdapter adapter;

    PackageUninstallClickListener(PackageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int tag = (Integer) view.getTag();
        if (tag < adapter.getItems().size()) {
            AppEntry p = (AppEntry) adapter.getItems().get(tag);
            adapter.uninstallPackage(p.key);
        }
    }
}
