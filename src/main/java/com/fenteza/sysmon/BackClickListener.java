/*
 * Back-button handler for IgnoreListActivity that reaches straight into the activity's list and
 * adapter fields.
 */
package com.fenteza.sysmon;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final IgnoreListActivity activity;

    BackClickListener(IgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clears the shown list and refreshes it before the screen closes.
        activity.ignoreItems.clear();
        activity.ignoreAdapter.notifyDataSetChanged();
        // Only the shown items are cleared here; the stored ignore list keeps its entries, as
        // IgnoreListActivityTest checks.
        activity.finish();
    }
}
