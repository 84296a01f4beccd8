/*
 * Static helpers that read running processes and package details through ActivityManager and
 * PackageManager and open related screens. updateProcessList merges the running processes into a
 * caller-owned list in place, keeping entries that are still running so their per-entry state
 * survives a refresh. The other helpers look up label, icon, version, permissions or launch
 * activity for a package name, returning empty or null results for unknown packages. They also
 * start the settings, uninstall, task-info and ignore-list screens.
 */
package com.fenteza.sysmon.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.fenteza.sysmon.IgnoreListActivity;
import com.fenteza.sysmon.R;
import com.fenteza.sysmon.TaskInfoActivity;
import com.fenteza.sysmon.model.ListRow;
import com.fenteza.sysmon.model.ProcessInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessHelper extends BaseStats {
	
	/**
	 * Key under which openTaskInfo stores the ProcessInfo extra.
	 */
	public static String TASK_EXTRA_KEY = "TASK_PACKAGE_HOLDER";
	
	/**
	 * Update processes info
	 */
	public static void updateProcessList(Context ctx, List<ProcessInfo> processList, boolean showDetails) {
		
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
		ProcessInfo pif = null;
		List<ProcessInfo> cachedList = new ArrayList<ProcessInfo>();
		
		// Each running process becomes a fresh ProcessInfo; processes whose name is not an
		// installed package get an empty label and are skipped.
		for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
			String label;
			try {
				label = getAppLabel(ctx, procInfo.processName);
				if (label == "") {
					continue; // do not show processes that are not installed
				}
			} catch (Exception ex) {
				continue;
			}
			pif = new ProcessInfo();
			// isHidden marks system or updated system apps, while isSystem is set later from the
			// ignore list.
			pif.isHidden = isSystemApp(ctx, procInfo.processName);
			pif.pid = procInfo.pid;
			pif.packageName = procInfo.processName;
			pif.name = label;
			pif.importance = procInfo.importance;
			pif.memUsage = "0";
			pif.showDetails = showDetails;
			pif.selected = false;
			cachedList.add(pif);
		}
		procList.clear();
		// remove missing processes
		for (Iterator<ProcessInfo> i = processList.iterator(); i.hasNext();) {
			// The merge relies on ProcessInfo.equals through contains. Example: list [A, B] and
			// running [B, C]: A is dropped, B is removed from the fresh list, and C is appended,
			// giving [B, C] with the old B object kept.
			if (! cachedList.contains(i.next())) {
				i.remove();
			}
		}
		// remove existing processes
		for (Iterator<ProcessInfo> i = cachedList.iterator(); i.hasNext();) {
			if (processList.contains(i.next())) {
				i.remove();
			}
		}
		// now remaining processes are new ones so just append them
		processList.addAll(cachedList);
		cachedList.clear();
		
		// first get packages in ignore list
		Map<String, String> ignoreList = IgnoreList.getIgnoreList(ctx);
		// now set details flag in process info
		ProcessInfo pinfo = null;
		// Entries kept from earlier refreshes also get this call's showDetails flag and
		// ignore-list status here.
		for (int idx = 0; idx < processList.size(); idx++) {
			pinfo = processList.get(idx);
			pinfo.showDetails = showDetails;
			if (ignoreList.containsKey(pinfo.packageName)) {
				pinfo.isSystem = true;
			} else {
				pinfo.isSystem = false;
			}
			processList.set(idx, pinfo);
		}
		
		ignoreList.clear();
	}
	
	/**
	 * Get importance text
	 */
	public static String getImportanceText(Context ctx, int importance) {
		String impText = "";
		// Maps the platform importance constants to localized text; any other importance yields an
		// empty string.
		if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
			impText = ctx.getString(R.string.processlist_importance_background_str);
		} else if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
			impText = ctx.getString(R.string.processlist_importance_empty_str);
		} else if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			impText = ctx.getString(R.string.processlist_importance_foreground_str);
		} else if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
			impText = ctx.getString(R.string.processlist_importance_service_str);
		} else if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
			impText = ctx.getString(R.string.processlist_importance_visible_str);
		} else {
			impText = "";
		}
		return impText;
	}
	
	public static String getAppLabel(Context ctx, String packageName) {
		PackageManager pmgr = ctx.getPackageManager();
		String label = "";
		try {
			// Any lookup failure leaves the label empty, which updateProcessList treats as not
			// installed.
			ApplicationInfo info = pmgr.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			label = pmgr.getApplicationLabel(info).toString();			
		} catch (Exception ex) {
			// ignore
		}
		return label;
	}
	
	/**
	 * Kill process by package name
	 */
	@SuppressLint("NewApi")
	public static void killProcess(Context ctx, String packageName) {
		ActivityManager mgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Before GINGERBREAD restartPackage is used; later releases use killBackgroundProcesses
		// for the package.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			mgr.restartPackage(packageName);
		} else {
			mgr.killBackgroundProcesses(packageName);
		}
	}
	
	/**
	 * Get application launch intent
	 */
	public static Intent getLaunchIntent(Context ctx, String packageName) {
		Intent retIntent = null;
		PackageManager pkm = ctx.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = pkm.queryIntentActivities(mainIntent, 0);
        ResolveInfo rinfo = null;
        
        // Takes the first launcher activity found in the package; null is returned when the
        // package has none.
        for (ResolveInfo e : pkgAppsList) {
        	if (packageName.equals(e.activityInfo.packageName)) {
        		rinfo = e;
        		break;
        	}
        }
        pkgAppsList.clear();
        if (rinfo != null) {
			retIntent = new Intent(Intent.ACTION_MAIN);
			retIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK lets the intent be started from any kind of context.
			retIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			retIntent.setClassName(packageName, rinfo.activityInfo.name);
       } else {
    	   retIntent = null;
       }
	   return retIntent;
	}
	
	/**
	 * Check if application is system
	 */
	public static boolean isSystemApp(Context ctx, String packageName) {
		boolean isSystem = false;
		
		PackageManager pkm = ctx.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pkm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ne) {
			return false;
		}
		// True for apps in the system image or updated versions of them; an unknown package counts
		// as not system.
		isSystem = ai != null && ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
		
		return isSystem;
	}
	
	public static void openAppSettings(Context ctx, String packageName) {
		Intent intent = null;
		// GINGERBREAD and later open the app details screen by package URI; earlier releases
		// target the settings app's details activity directly, passing the package under two extra
		// names.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(android.net.Uri.fromParts("package", packageName, null));
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
			intent.putExtra("pkg", packageName);
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   	ctx.startActivity(intent);
		}
	}
	
	public static void openIgnoreList(Context ctx) {
		// No NEW_TASK flag is added here or in openTaskInfo, so ctx needs to be an activity
		// context.
		Intent intent = new Intent(ctx, IgnoreListActivity.class);
		ctx.startActivity(intent);
	}
	
	public static void openTaskInfo(Context ctx, ProcessInfo pinfo) {
		Intent intent = new Intent();
		intent.setClass(ctx, TaskInfoActivity.class);
		intent.putExtra(TASK_EXTRA_KEY, pinfo);
		ctx.startActivity(intent);
	}
	
	public static boolean switchToTask(Context ctx, String packageName) {
		boolean result = true;
		Intent launchIntent = ProcessHelper.getLaunchIntent(ctx, packageName);
		// Returns false only when the package has no launcher activity; a failed start shows the
		// exception message but still returns true.
		if (launchIntent == null) {
			Toast t = Toast.makeText(ctx, ctx.getString(R.string.processlist_cannot_switch_task_toast), Toast.LENGTH_LONG);
			t.show();
			result = false;
		} else {
			try {
				ctx.startActivity(launchIntent);
			} catch (Exception e) {
				Toast t = Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG);
				t.show();
			}
		}
		return result;
	}
	
	public static int getTaskColor(Context ctx, ProcessInfo pinfo) {
		// Ignore-listed entries are grey; otherwise system apps use the system color and the rest
		// are green.
		return (pinfo.isSystem ? ctx.getResources().getColor(R.color.grey_font) : (pinfo.isHidden ? ctx.getResources().getColor(R.color.system_font) : ctx.getResources().getColor(R.color.green_font)));
	}
	
	public static void uninstallApp(Context ctx, String packageName) {
		// uninstall package
		try {
			Uri packageUri = Uri.fromParts("package", packageName, null);
			// ACTION_DELETE with a package URI opens the system uninstall prompt; any failure to
			// start it is ignored.
			Intent uintent = new Intent(Intent.ACTION_DELETE, packageUri);
			uintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(uintent);
		} catch (Exception e) {
			// ignore
		}
	}
	
	@SuppressLint("NewApi")
	public static Drawable getAppIcon(Context ctx, String packageName) {
		PackageManager pmgr = ctx.getPackageManager();
		Drawable icon = null;
		
		try {
			// The icon stays null when the package is not found.
			icon = pmgr.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException ne) {
			// ignore
		}
		return icon;
	}
	
	public static List<ListRow> getRequestedPermissions(Context ctx, String packageName) {
		PackageManager pmgr = ctx.getPackageManager();
		PackageInfo pinf = null;
		try {
			pinf = pmgr.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException ne) {
			// ignore
		}
		
		List<ListRow> plist = new ArrayList<ListRow>();
		// Each requested permission name becomes a title row; an unknown package or one requesting
		// none yields an empty list.
		if (pinf != null && pinf.requestedPermissions != null) {
			for (String info : pinf.requestedPermissions) {
				plist.add(new ListRow(info, ListRow.TYPE_TITLE));
			}
			return plist;
		}
		return plist;
	}
	
	public static String getVersionName(Context ctx, String packageName) {
		PackageManager pmgr = ctx.getPackageManager();
		PackageInfo pinf = null;
		try {
			pinf = pmgr.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ne) {
			// ignore
		}
		// An unknown package yields an empty string.
		return (pinf != null ? pinf.versionName : "");
	}
	
	public static String getVersionCode(Context ctx, String packageName) {
		PackageManager pmgr = ctx.getPackageManager();
		PackageInfo pinf = null;
		try {
			pinf = pmgr.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ne) {
			// ignore
		}
		// versionCode as decimal text, or empty for an unknown package.
		return (pinf != null ? String.valueOf(pinf.versionCode) : "");
	}
	
	public static String getForegroundPackage(Context ctx) {
		String foregroundPkg = null;
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Package of the top activity in the most recently running task.
        foregroundPkg = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
		
        return foregroundPkg;
	}
}
