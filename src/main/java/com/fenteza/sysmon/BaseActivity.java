package com.fenteza.sysmon;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.fenteza.sysmon.util.ProcessHelper;
import com.fenteza.sysmon.util.SystemInfo;

/**
 * Base class that provides Settings option in activities menu and
 * closes activity when an app is exited if the widget in not used
 */
public class BaseActivity extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 3 are the values onOptionsItemSelected matches on, and subclasses find
		// items by them, as IgnoreListActivity does with id 2.
		menu.add(0, 1, 1, R.string.menu_settings_title).setIcon(R.drawable.ic_settings_icon);
		menu.add(0, 2, 2, R.string.menu_ignorelist_title).setIcon(R.drawable.ic_ignorelist_icon);
		menu.add(0, 3, 3, R.string.menu_exit_title).setIcon(R.drawable.ic_close_icon);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if(itemId == 1) {
			// open Preferences screen
			openSettings(); 
		} if(itemId == 2) {
			ProcessHelper.openIgnoreList(this);
		} if(itemId == 3) {
			exitApp(); 
		}
		return true;
	}

	protected void openSettings() {
		startActivityForResult(new Intent(this, Preferences.class), 0);
	}

	/** 
	 * If widget is being used don't close activity
	 */
	private void exitApp() {
		// System.exit ends the whole process, not just this activity, so it is used only when
		// neither the widget nor screen-off clearing still needs the app running.
		if (!SystemInfo.isWidgetInUse(getBaseContext()) && 
				!com.fenteza.sysmon.util.Preferences.isScreenOffClearEnabled(getBaseContext())) {
			// if widget is not being used and ScreenOffClear is disabled:
			// completely close app
			System.exit(0);
		} else {
			// only close this activity
			finish();
		}
	}
}
