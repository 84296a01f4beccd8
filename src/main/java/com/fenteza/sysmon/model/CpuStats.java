/*
 * Mutable, serializable record whose public fields callers read and overwrite in place from one
 * sample to the next.
 */
package com.fenteza.sysmon.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Cumulative CPU tick counters of the last sample, taken from /proc/stat or /proc/<pid>/stat, the
 * System.nanoTime of that sample, the load measured against the sample before it, and the
 * widget history of loads in percent.
 */
public class CpuStats implements Serializable {

    public long userTime = 0;
    public long niceTime = 0;
    public long systemTime = 0;
    public long idleTime = 0;

    /**
     * Per-process tick counters, kept apart from the four system-wide counters above.
     */
    public long processUTime = 0;
    public long processSTime = 0;
    public long processCUTime = 0;
    public long processCSTime = 0;

    public long timestampNs = 0;
    public float usage = 0;
    /**
     * Null until something assigns a list, so readers must check it before iterating.
     */
    public LinkedList<Float> history = null;

    public CpuStats() {
    }

}
