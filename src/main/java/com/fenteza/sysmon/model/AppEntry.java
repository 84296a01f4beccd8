package com.fenteza.sysmon.model;

/**
 * Entries are ordered by name. compareTo casts its argument, so anything other than an AppEntry
 * throws ClassCastException.
 */
public class AppEntry implements Comparable<Object> {
    
    public int position = 0;
    public String name = null;
    public String key = null;
    public boolean selected = false;

    public AppEntry() {
    }

    @Override
    public int compareTo(Object another) {
        return compareByName((AppEntry) another);
    }

    @Override
    public boolean equals(Object obj) {

        boolean equals = true;

        if (obj == this) {
            equals = true;
        } else if (obj == null || obj.getClass() != this.getClass()) {
            equals = false;
        } else {
            AppEntry process = (AppEntry) obj;
            // Entries are the same app when their package keys match; apps may share a name.
            // key must be non-null here.
            if (!key.equals(process.key)) {
                equals = false;
            }
        }

        return equals;
    }

    public int compareByName(AppEntry process) {
        return name.compareTo(process.name);
    }

}
