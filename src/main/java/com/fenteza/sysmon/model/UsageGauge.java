package com.fenteza.sysmon.model;

import java.util.LinkedList;

/**
 * Holds a gauge's level, 100 by default, and its sample history, null until assigned.
 */
public class UsageGauge {
    
    public float level = 100;
    public LinkedList<Float> history = null;
    
    public UsageGauge() {}
    
}
