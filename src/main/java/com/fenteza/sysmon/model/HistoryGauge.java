package com.fenteza.sysmon.model;

import java.util.LinkedList;

/**
 * Holds available memory in kB and the free percent, 100 by default, plus a sample history that
 * stays null until assigned.
 */
public class HistoryGauge {

    public float availableKb = 0;
    public float freePercent = 100;
    public LinkedList<Float> history = null;

    public HistoryGauge() {
    }

}
