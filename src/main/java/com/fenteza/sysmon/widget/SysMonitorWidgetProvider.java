/*
 * Widget provider base whose only work is to ask the statistics service for a refresh. The
 * battery, CPU and memory providers inherit it unchanged.
 */
package com.fenteza.sysmon.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.fenteza.sysmon.services.SystemStatisticsService;
import com.fenteza.sysmon.util.SystemInfo;

/**
 * Summary widget. An update asks SystemStatisticsService to refresh, and its WidgetUpdater draws
 * every placed widget of the four kinds.
 */
public class SysMonitorWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, SystemStatisticsService.class);
		intent.setAction(SystemInfo.ACTION_SERVICE_REFRESH_STATISTICS);
		// appWidgetIds are not used here; the service side decides which widgets to draw.
		context.startService(intent);
	}
}
