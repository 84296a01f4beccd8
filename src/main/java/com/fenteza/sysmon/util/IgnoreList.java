/*
 * Keeps the set of ignored task names in the ignore_list_tasks shared preferences, storing each
 * name as both key and value. addIgnored, removeIgnored and clearIgnored edit that store with
 * synchronous commits. getIgnoreList reads the store back, and buildTaskList turns the names into
 * ProcessLabel entries with app titles.
 */
package com.fenteza.sysmon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenteza.sysmon.model.ProcessLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgnoreList
{	
	/**
	 * Returns the stored map, except when Preferences.isFirstRun is true. In that case the
	 * defaults are written to the store, and a new map of the same names is returned instead of
	 * the earlier snapshot. The names listed here must therefore match those in addDefaultIgnored.
	 */
	static Map<String, String> getIgnoreList(Context context)
	{		
		SharedPreferences prefs = context.getSharedPreferences("ignore_list_tasks", Context.MODE_PRIVATE);
		// The unchecked cast holds because addIgnored only stores string values.
		Map<String, String> oldList = (Map<String, String>)prefs.getAll();
		
		if (Preferences.isFirstRun(context)) {			
			oldList = new HashMap<String, String>();			
			addDefaultIgnored(context);
			
			oldList.put("system", "system");
			oldList.put("android", "android");
			oldList.put("android.process.acore", "android.process.acore");
			oldList.put("com.android.phone", "com.android.phone");
			oldList.put("com.android.inputmethod.latin", "com.android.inputmethod.latin");
			oldList.put("com.sec.android.app.twlauncher", "com.sec.android.app.twlauncher");
			oldList.put("com.sec.android.widgetapp.digitalclock", "com.sec.android.widgetapp.digitalclock");			
			oldList.put("com.broadcom.bt.app.system", "com.broadcom.bt.app.system");
			oldList.put("com.samsung.bt.avrcp", "com.samsung.bt.avrcp");
			oldList.put("com.sec.android.widgetapp.buddiesnow", "com.sec.android.widgetapp.buddiesnow");
			
			String ourselves = context.getPackageName();
			oldList.put(ourselves, ourselves);
		}
		
		return oldList;
	}
	
	/**
	 * One label per stored name: packageName holds the name and title is looked up from it.
	 */
	public static List<ProcessLabel> buildTaskList(Context context)
	{		
		Map<String, String> oldList = getIgnoreList(context);
		List<ProcessLabel> ignoreList = new ArrayList<ProcessLabel>(); 
		
		// Entries follow the map's key iteration order, so the list has no fixed order.
		for (String key : oldList.keySet()) {
			ProcessLabel entry = new ProcessLabel();
			entry.packageName = key;
			entry.title = ProcessHelper.getAppLabel(context, key);    			
			
			ignoreList.add(entry);
		}
		oldList.clear();
		
		return ignoreList;
	}

	/**
	 * Adds each name with its own commit. Because key and value are both the name, adding a name
	 * that is already present leaves a single entry.
	 */
	public static void addDefaultIgnored(Context context)
	{
		addIgnored(context, "system");
		addIgnored(context, "android");
		
		addIgnored(context, "android.process.acore");
		addIgnored(context, "com.android.phone");
		
		addIgnored(context, "com.android.inputmethod.latin");
		addIgnored(context, "com.sec.android.app.twlauncher");
		addIgnored(context, "com.sec.android.widgetapp.digitalclock");			
		addIgnored(context, "com.broadcom.bt.app.system");
		addIgnored(context, "com.samsung.bt.avrcp");
		addIgnored(context, "com.sec.android.widgetapp.buddiesnow");
		
		String ourselves = context.getPackageName();
		addIgnored(context, ourselves);
	}
	
	public static void addIgnored(Context context, String name)
	{
		SharedPreferences prefs = context.getSharedPreferences("ignore_list_tasks", Context.MODE_PRIVATE);
		    
		SharedPreferences.Editor editor = prefs.edit();			
		editor.putString(name, name);  
		
	    editor.commit();
	}
	
	public static void removeIgnored(Context context, String name)
	{		
		SharedPreferences prefs = context.getSharedPreferences("ignore_list_tasks", Context.MODE_PRIVATE);
		    
		SharedPreferences.Editor editor = prefs.edit();			
		editor.remove(name);      
		
	    editor.commit();
	}
	
	/**
	 * Removes every key currently stored, then commits once.
	 */
	public static void clearIgnored(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ignore_list_tasks", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();		
		
		for (String key : prefs.getAll().keySet()) {
			
			editor.remove(key);	    	
		}
		
		editor.commit();
	}
}
