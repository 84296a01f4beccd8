/*
 * Adapts a list of ProcessLabel entries for the ignore list screen. getView reuses a recycled row
 * or inflates ignorelist_listview_row, then bindView fills the icon, label and package name for
 * that position. Each item id is simply its position.
 */
package com.fenteza.sysmon.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.model.ProcessLabel;
import com.fenteza.sysmon.util.ProcessHelper;

import java.util.List;

/**
 * Shows ProcessLabel rows. The title is the label, and the package name is shown and used to load
 * the icon.
 */
public class IgnoreListAdapter extends BaseAdapter {

    /**
     * Must be non-null: getCount and getItem call size on it without a check, and bindView casts
     * each element to ProcessLabel.
     */
    private List<?> items = null;

    private Context context = null;

    public IgnoreListAdapter(Context context, List<?> items) {
        this.items = items;
        this.context = context;
    }

    public int getCount() { return items.size(); }

    public Object getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    public long getItemId(int position) { return position; }

    private View createView(Context context, ViewGroup parent) {
        // attachToRoot is false, so the ListView rather than the inflater adds the row to parent,
        // while the parent's layout params still apply.
        return LayoutInflater.from(context).inflate(R.layout.ignorelist_listview_row, parent, false);
    }

    private void bindView(int position, View row) {
        // An out-of-range position leaves the row's earlier content as it was.
        if (position < items.size() && position >= 0) {
            ImageView appIcon = (ImageView)row.findViewById(R.id.ignorelist_icon);
            TextView label = (TextView)row.findViewById(R.id.text_ignorelist_label);
            TextView name = (TextView)row.findViewById(R.id.text_ignorelist_name);

            ProcessLabel p = (ProcessLabel)items.get(position);
            // Each bind writes the current position, so it matches the list only for rows that
            // have been drawn.
            p.position = position;
            Drawable icon = ProcessHelper.getAppIcon(context, p.packageName);
            if (icon != null) {
                appIcon.setImageDrawable(icon);
            } else {
                // The fallback image must be set, since a recycled row would otherwise keep the
                // previous package's icon.
                appIcon.setImageResource(R.drawable.android);
            }
            label.setText(p.title);
            name.setText(p.packageName);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) { row = createView(context, parent); }
        bindView(position, row);
        return row;
    }

}
