/*
 * Plain holder of four storage figures, kept as float and zero until set.
 */
package com.fenteza.sysmon.model;

/**
 * Internal (data) and external storage sizes in bytes, as SystemInfo's storage getters return
 * them.
 */
public class MemoryInfo {

    public float dataTotalBytes = 0;
    public float dataFreeBytes = 0;
    public float externalTotalBytes = 0;
    public float externalFreeBytes = 0;

    public MemoryInfo() {
    }

}
