/*
 * Serializable record of one running process, holding usage figures and list-row state such as
 * showDetails and selected. Ordering goes by name and equality by package name plus pid.
 */
package com.fenteza.sysmon.model;

import java.io.Serializable;

public class ProcessInfo implements Serializable, Comparable<Object> {

    public int pid = 0;
    public String cpuUsage = "";
    public String memUsage = "";
    public long cpuTimeMs = 0;
    public long lastUpdate = 0;
    public long memoryKb = 0;

    public CpuStats details;
    public String name;
    public String packageName;
    public int importance;
    public boolean isSystem;
    public boolean isHidden;
    public boolean showDetails;
    public boolean selected;

    public ProcessInfo() {
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be a ProcessInfo, and both names must be non-null.
        return compareByName((ProcessInfo) another);
    }

    @Override
    public boolean equals(Object obj) {

        boolean equals = true;

        if (obj == this) {
            equals = true;
        } else if (obj == null || obj.getClass() != this.getClass()) {
            equals = false;
        } else {
            ProcessInfo process = (ProcessInfo) obj;
            // An entry with a null package name equals only itself, through the identity check
            // above.
            if (packageName == null) {
                equals = false;
            } else if (!packageName.equals(process.packageName)
                    || pid != process.pid) {
                equals = false;
            }
        }

        return equals;
    }

    public int compareByName(ProcessInfo process) {
        return name.compareTo(process.name);
    }

}
