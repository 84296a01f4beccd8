package com.fenteza.sysmon.model;

/**
 * Plain data holder. The type defaults to 0 and both strings default to null.
 */
public class ProcessLabel {

    public int type = 0;
    public String title = null;
    public String description = null;

    public ProcessLabel() {
    }

}
