package com.fenteza.sysmon;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;

import com.fenteza.sysmon.adapters.IgnoreListAdapter;
import com.fenteza.sysmon.model.ProcessLabel;
import com.fenteza.sysmon.util.ConfirmCallback;
import com.fenteza.sysmon.util.IgnoreList;

import java.util.List;

/**
 * Shows the stored ignore list. Confirming the dialog calls removeAllIgnored, which empties the
 * list and leaves the screen open.
 */
public class IgnoreListActivity extends BaseActivity implements ConfirmCallback {
	List<ProcessLabel> ignoreItems = null;
	ListView ignoreListView = null;
	IgnoreListAdapter ignoreAdapter = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ignorelist_layout);
		setTitle(getString(R.string.ignorelist_title_str));

		ignoreItems = IgnoreList.buildTaskList(getBaseContext());
		ignoreListView  = (ListView)findViewById(R.id.ignorelist_listView);
		ignoreListView.setItemsCanFocus(false);
		ignoreAdapter = new IgnoreListAdapter(getBaseContext(), ignoreItems);
		ignoreListView.setAdapter(ignoreAdapter);
		ignoreListView.setOnItemClickListener(new IgnoreListItemClickListener(this));

		((Button)findViewById(R.id.ignorelist_back_button))
		.setOnClickListener(new BackClickListener(this));
		((Button)findViewById(R.id.ignorelist_remove_all_button))
		.setOnClickListener(new RemoveAllClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Id 2 is the ignore-list item added by BaseActivity, which would only reopen this screen.
		menu.findItem(2).setVisible(false);
		return true;
	}

	/**
	 * Only onConfirm reaches this method; the menu's exit item still exits through BaseActivity.
	 */
	public void removeAllIgnored() {
		// remove all from IgnoreList
		IgnoreList.clearIgnored(getBaseContext()); 
		// Clears both the stored entries and the in-memory list, then tells the adapter to redraw.
		ignoreItems.clear();
		ignoreAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfirm() {
		removeAllIgnored();
	}
}
