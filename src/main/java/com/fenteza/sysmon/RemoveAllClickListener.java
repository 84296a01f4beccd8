/*
 * Handles the ignore list's remove-all button by showing a confirmation dialog titled with the
 * button's own text. The confirm listener keeps a back-reference to this object so it can reach
 * the activity.
 */
package com.fenteza.sysmon;

import android.view.View;

import com.fenteza.sysmon.util.ConfirmDialogs;

class RemoveAllClickListener implements View.OnClickListener {
    final IgnoreListActivity activity;

    RemoveAllClickListener(IgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This only asks for confirmation. The list is emptied in RemoveAllConfirmListener.onConfirm.
        ConfirmDialogs.showConfirm(activity, activity.getString(R.string.ignorelist_button_removeall_str),
                activity.getString(R.string.ignorelist_button_removeall_confirm_str),
                new RemoveAllConfirmListener(this));
    }
}
