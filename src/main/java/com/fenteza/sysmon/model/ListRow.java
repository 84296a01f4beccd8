/*
 * One row for TaskInfoAdapter, whose type picks how it is drawn.
 */
package com.fenteza.sysmon.model;

public class ListRow {

    /**
     * Values 0, 1 and 2 are compared against type in TaskInfoAdapter.bindView.
     */
    public static int TYPE_HEADER = 0;
    public static int TYPE_ITEM = 1;
    public static int TYPE_TITLE = 2;

    public String text;
    public String value;
    public int type;

    public ListRow(String text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * Used for item rows, which show value next to the text; the two-argument form leaves value
     * null.
     */
    public ListRow(String text, String value, int type) {
        this.text = text;
        this.value = value;
        this.type = type;
    }
}
