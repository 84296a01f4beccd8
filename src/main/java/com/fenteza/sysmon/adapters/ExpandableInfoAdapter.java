/*
 * Feeds an expandable list from two parallel lists: group i's header is groupNames[i] and its rows
 * are groupChildren[i], each row an InfoItem shown as caption and text. The lookup methods check
 * the outer list for null and the position against its size, and return null or 0 instead of
 * throwing; the view methods rely on those results. Child rows reuse the recycled view, while a
 * group header is inflated fresh on every call from one of two layouts, chosen by whether the
 * group is expanded.
 */
package com.fenteza.sysmon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.model.InfoItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandableInfoAdapter extends BaseExpandableListAdapter {

    private List<String> groups;
    private List<ArrayList<InfoItem>> children;
    /**
     * Needed only to fetch the layout inflater service; it must be non-null before any view is
     * built.
     */
    private Context context = null;
    /**
     * Fetched lazily on the first getGroupView call and kept; getChildView looks up its own
     * inflater instead.
     */
    private LayoutInflater inflater;

    /**
     * Both lists are kept by reference, so later edits to them show up once the list is notified
     * of a change.
     */
    public ExpandableInfoAdapter(Context context, List<String> groupNames,
            List<ArrayList<InfoItem>> groupChildren) {

        this.context = context;
        this.groups = groupNames;
        this.children = groupChildren;

    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {

        // Example: with two child lists where list 1 holds 3 items, getChild(1, 5) fails the size
        // check and returns null.
        if (children != null && groupPosition < children.size()
                && children.get(groupPosition) != null
                && childPosition < children.get(groupPosition).size()) {
            return children.get(groupPosition).get(childPosition);
        } else {
            return null;
        }

    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are just the position inside the group, so child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, View convertView, final ViewGroup parent) {

        final InfoItem item = (InfoItem) getChild(groupPosition, childPosition);

        // With no item, the incoming convertView is returned untouched.
        if (item != null) {

            if (convertView == null) {
                // Inflated without a parent; a recycled convertView skips this and is rebound
                // below.
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.sysinfo_list_item_row, null);
            }

            final TextView itemCaption = (TextView) convertView
                    .findViewById(R.id.info_item_caption);

            final TextView itemText = (TextView) convertView
                    .findViewById(R.id.info_item_text);

            itemCaption.setText(item.caption);

            itemText.setText(item.text);

        }

        return convertView;

    }

    @Override
    public int getChildrenCount(final int groupPosition) {

        // A group index past the end counts as having no children.
        if (children != null && groupPosition < children.size()) {
            return children.get(groupPosition).size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(final int groupPosition) {

        if (groups != null && groupPosition < groups.size()) {
            return groups.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
            final View convertView, final ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);
        // A missing group falls back to an empty title so setText always gets a string.
        if (headerTitle == null) {
            headerTitle = "";
        }

        View view = null;

        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // convertView is not used; the header is inflated on each call from the expanded or
        // collapsed layout.
        if (isExpanded) {
            view = inflater.inflate(R.layout.sysinfo_list_header_row_expanded,
                    null);
        } else {
            view = inflater.inflate(R.layout.sysinfo_list_header_row, null);
        }

        final TextView lblListHeader = (TextView) view
                .findViewById(R.id.group_caption_text);
        lblListHeader.setText(headerTitle);

        return view;

    }

    @Override
    public boolean isChildSelectable(final int groupPosition,
            final int childPosition) {
        // Every child row is selectable.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Reports stable ids, which here are the group and child positions.
        return true;
    }

}
