package com.fenteza.sysmon;

import android.view.View;
import android.widget.AdapterView;

import com.fenteza.sysmon.model.ProcessLabel;
import com.fenteza.sysmon.util.IgnoreList;

class IgnoreListItemClickListener implements AdapterView.OnItemClickListener {
    final IgnoreListActivity activity;

    IgnoreListItemClickListener(IgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same position indexes ignoreItems, so the stored entry and the shown row are removed
        // together.
        ProcessLabel p = activity.ignoreItems.get(position);
        IgnoreList.removeIgnored(activity.getBaseContext(), p.packageName);
        activity.ignoreItems.remove(position);
        activity.ignoreAdapter.notifyDataSetChanged();
    }
}
