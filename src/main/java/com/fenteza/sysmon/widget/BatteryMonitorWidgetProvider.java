package com.fenteza.sysmon.widget;

/**
 * Battery graph widget, updated like the summary widget.
 */
public class BatteryMonitorWidgetProvider extends SysMonitorWidgetProvider {
}
