package com.fenteza.sysmon.widget;

/**
 * Memory graph widget, updated like the summary widget.
 */
public class MemoryMonitorWidgetProvider extends SysMonitorWidgetProvider {
}
