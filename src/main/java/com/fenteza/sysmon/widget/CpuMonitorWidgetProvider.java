package com.fenteza.sysmon.widget;

/**
 * CPU graph widget, updated like the summary widget.
 */
public class CpuMonitorWidgetProvider extends SysMonitorWidgetProvider {
}
