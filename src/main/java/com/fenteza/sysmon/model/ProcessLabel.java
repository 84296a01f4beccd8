package com.fenteza.sysmon.model;

/**
 * Plain data holder. The position defaults to 0 and both strings default to null.
 */
public class ProcessLabel {

    public int position = 0;
    public String title = null;
    public String packageName = null;

    public ProcessLabel() {
    }

}
