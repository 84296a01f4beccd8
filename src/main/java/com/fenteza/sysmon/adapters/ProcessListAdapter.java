/*
 * Binds ProcessInfo entries to rows of a process list: createView inflates the row layout and
 * bindView fills it for one position, both as BaseListAdapter hooks. Each row shows the process
 * name in a colour from ProcessHelper, its app icon or a fallback drawable, an importance label,
 * and a checkbox reflecting selection for processes not marked as system. The checkbox carries its
 * row position as a tag and forwards clicks to the optional listener from the constructor. When
 * showDetails is set the PID, CPU and memory table is visible with real values; otherwise it is
 * hidden and filled with zeros.
 */
package com.fenteza.sysmon.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.model.ProcessInfo;
import com.fenteza.sysmon.util.ProcessHelper;

import java.util.List;

public class ProcessListAdapter extends BaseListAdapter {

    public ProcessListAdapter(Activity activity, List<?> items) {
        super(activity, items);
    }

    /**
     * The listener may be null; rows then get no checkbox click handler set.
     */
    public ProcessListAdapter(Activity activity, List<?> items,
            View.OnClickListener itemClickListener) {
        this(activity, items);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Set only by the three-argument constructor, so it stays null when the two-argument one is
     * used.
     */
    private View.OnClickListener itemClickListener;

    @Override
    protected View createView(Context context, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached, leaving attachment
        // to the list.
        View view = LayoutInflater.from(context).inflate(
                R.layout.process_listview_row, parent, false);
        return view;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void bindView(int position, View view) {

        // A position outside the item list leaves the view as it was.
        if (position >= getItems().size() || position < 0) {
            return;
        }

        ProcessInfo task = (ProcessInfo) getItems().get(position);
        if (task == null) {
            return;
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        TextView text = (TextView) view.findViewById(R.id.text);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);

        // The tag lets one shared click listener find which row's checkbox was clicked.
        checkBox.setTag(position);

        if (task.isSystem) {
            // INVISIBLE, not GONE, so the box still takes its space and row content stays aligned.
            checkBox.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(task.selected);
            if (itemClickListener != null) {
                checkBox.setOnClickListener(itemClickListener);
            }
        }

        TableLayout extLayout = (TableLayout) view
                .findViewById(R.id.processlist_extinfo_layout);
        TextView pidTextView = (TextView) view.findViewById(R.id.pid_text);

        TextView cpuTextView = (TextView) view.findViewById(R.id.cpu_text);
        TextView memTextView = (TextView) view.findViewById(R.id.mem_text);

        TextView importanceTextView = (TextView) view
                .findViewById(R.id.importance_text);

        // getColor(int) is the deprecated overload, hence the suppressed warning on this method.
        pidTextView.setTextColor(getActivity().getResources().getColor(
                R.color.grey_font));
        memTextView.setTextColor(getActivity().getResources().getColor(
                R.color.grey_font));
        importanceTextView.setTextColor(getActivity().getResources().getColor(
                R.color.grey_font));
        
        // The importance label is followed by two spaces.
        importanceTextView
                .setText(new StringBuilder()
                        .append(ProcessHelper.getImportanceText(getActivity(),
                                task.importance))
                        .append("  ")
                        .toString());

        text.setTextColor(ProcessHelper.getTaskColor(getActivity(), task));

        text.setText(task.name);

        Drawable appIcon = ProcessHelper.getAppIcon(getActivity(), task.packageName);
        // Falls back to the bundled android drawable when no icon is found for the package.
        if (appIcon != null) {
            icon.setImageDrawable(appIcon);
        } else {
            icon.setImageResource(R.drawable.android);
        }

        if (task.showDetails) {

            extLayout.setVisibility(View.VISIBLE);

            // Example: pid 1234 gives the PID label, then ": 1234"; cpuUsage "3.5" gives the CPU
            // label, then ": 3.5%"; memUsage is followed directly by the megabytes string.
            pidTextView.setText(new StringBuilder()
                    .append(getActivity().getString(
                            R.string.processlist_adapter_pid_str))
                    .append(": ").append(task.pid).toString());

            cpuTextView.setText(new StringBuilder()
                    .append(getActivity().getString(
                            R.string.processlist_adapter_cpu_str)).append(": ")
                    .append(task.cpuUsage).append("%").toString());

            memTextView.setText(new StringBuilder()
                    .append(getActivity().getString(
                            R.string.processlist_adapter_mem_str)).append(": ")
                    .append(task.memUsage)
                    .append(getActivity().getString(R.string.megabytes_str))
                    .toString());
        } else {

            extLayout.setVisibility(View.GONE);

            // The PID text is the same in both branches, even though the table is hidden here.
            pidTextView.setText(new StringBuilder()
                    .append(getActivity().getString(
                            R.string.processlist_adapter_pid_str))
                    .append(": ").append(task.pid).toString());

            // CPU and memory show fixed zero placeholders while details are off.
            cpuTextView.setText(new StringBuilder()
                    .append(getActivity().getString(
                            R.string.processlist_adapter_cpu_str)).append(": ")
                    .append("0%").toString());

            memTextView.setText(new StringBuilder()
                    .append(getActivity().getString(
                            R.string.processlist_adapter_mem_str))
                    .append(": ")
                    .append("0")
                    .append(getActivity().getString(R.string.megabytes_str))
                    .toString());
        }
    }
}
