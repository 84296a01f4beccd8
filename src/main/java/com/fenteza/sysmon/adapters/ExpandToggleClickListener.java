/*
 * Toggles the expanded state of one package row. The view's tag is the row position set by
 * PackageListAdapter.bindView. The entry's key flips in expandedStates together with its selected
 * flag, and notifyDataSetChanged rebinds the rows so bindView shows or hides the button panel.
 */
package com.fenteza.sysmon.adapters;

import android.view.View;

import com.fenteza.sysmon.model.AppEntry;

class ExpandToggleClickListener implements View.OnClickListener {
    final PackageListAdapter adapter;

    ExpandToggleClickListener(PackageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int tag = (Integer) view.getTag();
        if (tag < adapter.getItems().size()) {
            try {
                AppEntry p = (AppEntry) adapter.getItems().get(tag);
                if (adapter.expandedStates.containsKey(p.key)) {
                    if (!adapter.expandedStates.get(p.key)) {
                        p.selected = true;
                        adapter.expandedStates.put(p.key, true);
                    } else {
                        p.selected = false;
                        adapter.expandedStates.put(p.key, false);
                    }
                } else {
                    // With no entry yet the row counts as collapsed, so the first click expands
                    // it.
                    adapter.expandedStates.put(p.key, true);
                    p.selected = true;
                }
                adapter.notifyDataSetChanged();
            } catch (NullPointerException ex) { ex.printStackTrace(); }
        }
    }
}
