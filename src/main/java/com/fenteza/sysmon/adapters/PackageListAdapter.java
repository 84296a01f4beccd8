/*
 * Shows app entries as rows with an icon, a label, the package key and a collapsible panel of
 * actions. bindView fills each recycled row, stores the row position in each button's tag and
 * attaches fresh listeners. Those listeners read the tag back to find the AppEntry and call
 * showDetails, launchPackage, openInMarket or uninstallPackage, each of which starts a new thread.
 * Expanded panels are tracked per package key in expandedStates.
 */
package com.fenteza.sysmon.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.model.AppEntry;
import com.fenteza.sysmon.util.ProcessHelper;

import java.util.HashMap;
import java.util.List;

public class PackageListAdapter extends BaseListAdapter {

	/**
	 * Static, so every adapter instance and every action runnable share one lock, and those
	 * actions run one at a time.
	 */
	static Object lock = new Object();
	/**
	 * Maps package key to expanded, with a missing key meaning collapsed. It is keyed by package
	 * rather than position, so the state follows an entry when rows are recycled.
	 */
	HashMap<String, Boolean> expandedStates = new HashMap<String, Boolean>();
	
	public PackageListAdapter(Activity activity, List<?> items) {
		super(activity, items);
	}

	protected View createView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.packages_listview_row, parent, false);
	}
	
	protected void bindView(int position, View row) {
		if (position < getItems().size() && position >= 0) {
			ImageView appIcon = (ImageView)row.findViewById(R.id.pkg_icon);
            TextView label = (TextView)row.findViewById(R.id.text_pkg_label);
            TextView name = (TextView)row.findViewById(R.id.text_pkg_name);

            AppEntry p = (AppEntry)getItems().get(position);
            // A null entry, like an out-of-range position, leaves the recycled row showing
            // whatever it last held.
            if (p != null) {
	            // position is overwritten with the list position on every bind.
	            p.position = position;
	            Drawable icon = ProcessHelper.getAppIcon(getActivity(), p.key);
	            if (icon != null) {
	                appIcon.setImageDrawable(icon);
	            } else {
	                appIcon.setImageResource(R.drawable.android);
	            }
	
				row.clearFocus();
				LinearLayout topLayout = (LinearLayout)row.findViewById(R.id.pkg_buttons_layout);
				LinearLayout imgLayout = (LinearLayout)row.findViewById(R.id.pkg_img_layout);
				LinearLayout mainLayout = (LinearLayout)row.findViewById(R.id.pkg_layout);
				// Background and label color are reset on every bind because a recycled row may
				// carry another entry's state.
				mainLayout.setBackgroundResource(R.drawable.process_buttons_panel_rectangle);
				label.setTextColor(getActivity().getResources().getColor(R.color.grey_font));
				label.setText(p.name);
	            name.setText(p.key);
	            
	            Button infoButton = (Button)row.findViewById(R.id.info_pkg_button);
	            Button launchButton = (Button)row.findViewById(R.id.launch_pkg_button);
	            Button deleteButton = (Button)row.findViewById(R.id.delete_pkg_button);
	            Button marketButton = (Button)row.findViewById(R.id.market_pkg_button);
	            Button collapseButton = (Button)row.findViewById(R.id.pkg_panel_close);

	            if (expandedStates == null) { expandedStates = new HashMap<String, Boolean>(); }
	            // With no map entry the panel is hidden and p.selected keeps its value; the arrow
	            // below follows p.selected either way.
	            if (expandedStates.containsKey(p.key)) {
	            	if (expandedStates.get(p.key).booleanValue()) {
	            		topLayout.setVisibility(View.VISIBLE);
	            		p.selected = true;
	            	} else {
	            		topLayout.setVisibility(View.GONE);
	            		p.selected = false;
	            	}
	            } else { topLayout.setVisibility(View.GONE); }
	            if (p.selected) {
	            	collapseButton.setBackgroundResource(R.drawable.buttons_up);
	            } else {
	            	collapseButton.setBackgroundResource(R.drawable.buttons_down);
	            }
	            
	            // Every clickable part gets the row position, and the listeners check it against
	            // the list size before indexing.
	            infoButton.setTag(position);
	            launchButton.setTag(position);
	            deleteButton.setTag(position);
	            marketButton.setTag(position);
	            collapseButton.setTag(position);
	            imgLayout.setTag(position);
	    		
	            // Listeners are recreated on each bind and hold only the adapter, so the tag
	            // carries all per-row data.
	            infoButton.setOnClickListener(new PackageDetailsClickListener(this));
	            launchButton.setOnClickListener(new PackageLaunchClickListener(this));
	            marketButton.setOnClickListener(new PackageMarketClickListener(this));	            
	            deleteButton.setOnClickListener(new PackageUninstallClickListener(this));
	            
	            // One toggle listener serves both the arrow button and the icon area.
	            ExpandToggleClickListener ets = new ExpandToggleClickListener(this);
	            collapseButton.setOnClickListener(ets);
	            imgLayout.setOnClickListener(ets);
            }
		}
	}
	
	void showDetails(String packageName) {
		// Each action runs on its own new thread, and the runnable then waits on the shared lock.
		new Thread(new ShowDetailsRunnable(this, packageName)).start();
	}

    void launchPackage(AppEntry item) {
		new Thread(new LaunchPackageRunnable(this, item)).start();
	}

	void openInMarket(String packageName) { new Thread(new OpenMarketRunnable(this, packageName)).start(); }
	
	void uninstallPackage(String packageName) {
		new Thread(new UninstallRunnable(this, packageName)).start();
	}

}
