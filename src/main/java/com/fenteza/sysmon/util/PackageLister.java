/*
 * Keeps a list of AppEntry objects, held by the caller, in step with the installed packages.
 * Builds each AppEntry from a package name using the PackageManager.
 */
package com.fenteza.sysmon.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenteza.sysmon.model.AppEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageLister 
{
	static List<PackageInfo> getInstalledPackages(Context context) 
	{
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> appList = pm.getInstalledPackages(0);
		
		return appList;
	}
	
	/**
	 * Updates the list in place. Entries no longer installed are removed, freshly built entries
	 * already present are discarded, and the rest are appended, so the objects that remain are the
	 * same objects as before. Both contains checks depend on AppEntry equality.
	 */
	public static void syncInstalledApps(Context context, List<AppEntry> curInstalledPkgs) 
	{
		// read all apps
		List<PackageInfo> installedPackages = getInstalledPackages(context);
		List<AppEntry> newEntries = new ArrayList<AppEntry>();
		
		for (PackageInfo pi : installedPackages) {
			if (pi.packageName == null)	continue;
			
			AppEntry aEntry = getAppInfo(context, pi.packageName);
			if (aEntry == null) continue;

			newEntries.add(aEntry);
		}
		
		installedPackages.clear();
		
		// remove obsolete
		Iterator<AppEntry> it = curInstalledPkgs.iterator();
		
		while (it.hasNext()) {
			AppEntry aEntry = it.next();
			
			// Null entries are skipped, so they stay in the list.
			if (aEntry == null) continue;
			if (newEntries.contains(aEntry) == false) {
				it.remove();
			}
		}
		
		// remove already exist
		it = newEntries.iterator();
		
		while (it.hasNext()) {
			AppEntry aEntry = it.next();
			
			if (aEntry == null) continue;
			if (curInstalledPkgs.contains(aEntry)) {
				it.remove();
			}
		}
		
		// add all new items
		curInstalledPkgs.addAll(newEntries);
		
		newEntries.clear();
	}
	
	public static AppEntry getAppInfo(Context context, String pkgName)
	{		
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo = null;
		
		try {
			pinfo = pm.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			
			// A package that disappears between listing and lookup yields null, which the sync
			// loop skips.
			return null;
		}
		
		AppEntry aEntry = new AppEntry();
		
		String name = (String)pinfo.applicationInfo.loadLabel(pm);
		// If the label is null, the name keeps its default value.
		if (name != null) aEntry.name = name;
		
		aEntry.key = pkgName;
		
		return aEntry;
	}
	
}
