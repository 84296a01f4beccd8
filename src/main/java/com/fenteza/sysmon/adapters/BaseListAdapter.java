/*
 * Base list adapter over a list of items. getView reuses the recycled view or asks createView for
 * a new one, then calls bindView to fill it. Here createView returns null and bindView does
 * nothing, so subclasses override both.
 */
package com.fenteza.sysmon.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class BaseListAdapter extends BaseAdapter {

    private List<?> items = null;
    private Activity activity = null;

    public BaseListAdapter(Activity activity, List<?> items) {
        this.items = items;
        this.activity = activity;
    }

    protected Activity getActivity() { return activity; }

    protected List<?> getItems() { return items; }

    public int getCount() {
        // A null list counts as empty.
        return (getItems() == null) ? 0 : getItems().size();
    }

    public Object getItem(int position) {
        // An out-of-range position or a null list gives null rather than throwing.
        return (getItems() != null && position >= 0 && position < getItems().size()) ? getItems().get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    protected View createView(Context context, ViewGroup parent) { return null; }

    protected void bindView(int position, View row) {}

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) { row = createView(activity, parent); }
        bindView(position, row);
        return row;
    }
}
