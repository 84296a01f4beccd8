/*
 * Keeps a MonitorService collector alive for the service's lifetime and feeds it each start
 * intent. The collector is created in onCreate, or lazily on the first intent. An intent's extras
 * are applied before monitoring starts, the refresh action restarts monitoring, and onDestroy
 * stops it. The static running flag follows this life cycle for isRunning.
 */
package com.fenteza.sysmon.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.fenteza.sysmon.sysinfo.MonitorService;
import com.fenteza.sysmon.util.SystemInfo;

public class SystemStatisticsService extends Service {
	public static volatile boolean running = false;
	private MonitorService collector;
	
	public static boolean isRunning() {
		return running;
	}
	
	private void initCollector(Context ctx) {
		if (collector == null) {
			collector = new MonitorService(ctx);
		}
		running = true;
	}
	
	private void processExtras(Intent intent) {
		Bundle extras = null;
		
		if (intent != null) {
			extras = intent.getExtras();
		}
		if (extras != null && collector != null) {
			collector.handleBundle(extras);
			collector.startMonitoring();
		}
	}
	
	public void handleAction(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		if (action.equals(SystemInfo.ACTION_SERVICE_REFRESH_STATISTICS)) {
			if (collector != null) {
				collector.startMonitoring();
			}
		}
	}
	
	@Override
	public void onCreate() {
		initCollector(getBaseContext());
		super.onCreate();
	}
	
	@Override
	@SuppressLint("NewApi") 
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default onStartCommand also calls onStart, so the opposite version checks here and
		// in onStart make each intent be handled once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			handleIntent(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			handleIntent(intent);
		}
	}
	
	public void handleIntent(Intent intent) {
		if (collector == null) {
			initCollector(getBaseContext());
		}
		// Extras are applied first, so an intent with both extras and the refresh action starts
		// monitoring twice, the second time with the new settings.
		processExtras(intent);
		handleAction(intent);
	}
	
	@Override
	public void onDestroy() {
		if (collector != null) {
			collector.stopMonitoring();
		}
		running = false;
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}
}
