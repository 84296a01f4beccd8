/*
 * Launches the clicked row's package, using the position stored in the view tag. Positions past
 * the end of the list, and this app's own package, are ignored.
 */
package com.fenteza.sysmon.adapters;

import android.view.View;

import com.fenteza.sysmon.model.AppEntry;

class PackageLaunchClickListener implements View.OnClickListener {
    final PackageListAdapter adapter;

    PackageLaunchClickListener(PackageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int tag = (Integer) view.getTag();
        if (tag < adapter.getItems().size()) {
            AppEntry p = (AppEntry) adapter.getItems().get(tag);
            if (!p.key.equals(adapter.getActivity().getPackageName())) {
                adapter.launchPackage(p);
            }
        }
    }
}
