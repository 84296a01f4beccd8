package com.fenteza.sysmon.model;

import java.util.LinkedList;

/**
 * Holds a value range, 0 to 100 by default, plus a sample history that stays null until assigned.
 */
public class HistoryGauge {

    public float minValue = 0;
    public float maxValue = 100;
    public LinkedList<Float> history = null;

    public HistoryGauge() {
    }

}
