/*
 * Renders ListRow entries as header, title or caption-and-value rows from a single layout by
 * showing only the part that matches each row's type. bindView first hides all three parts so a
 * recycled view keeps nothing from its previous row, then reveals the one for the type; a row of
 * any other type stays blank.
 */
package com.fenteza.sysmon.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.model.ListRow;

import java.util.List;

public class TaskInfoAdapter extends BaseListAdapter {

    public TaskInfoAdapter(Activity activity, List<?> items) {
        super(activity, items);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.task_info_listview_row, parent, false);
        return view;
    }
    
    @Override
    protected void bindView(int position, View view) {

        // A null item list, an out-of-range position or a null entry leaves the view unbound.
        if (getItems() == null || (position >= getItems().size() || position < 0)) {
            return;
        }

        ListRow task = (ListRow) getItems().get(position);

        if (task == null) {
            return;
        }

        TableLayout infoLayout = (TableLayout) view
                .findViewById(R.id.info_item);
        TextView headerText = (TextView) view.findViewById(R.id.header);
        TextView titleText = (TextView) view.findViewById(R.id.title);

        infoLayout.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        if (task.type == ListRow.TYPE_HEADER) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(task.text);
        } else if (task.type == ListRow.TYPE_ITEM) {
            infoLayout.setVisibility(View.VISIBLE);
            TextView itemCaption = (TextView) view
                    .findViewById(R.id.info_item_caption);
            TextView itemText = (TextView) view
                    .findViewById(R.id.info_item_text);
            itemText.setVisibility(View.VISIBLE);
            itemCaption.setVisibility(View.VISIBLE);
            itemCaption.setText(task.text);
            itemText.setText(task.value);
        } else if (task.type == ListRow.TYPE_TITLE) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(task.text);
        }
    }

}
