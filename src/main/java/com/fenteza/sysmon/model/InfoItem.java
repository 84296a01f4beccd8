/*
 * Data for one child row: a caption, its text, and a tag.
 */
package com.fenteza.sysmon.model;

public class InfoItem {

    public String tag = null;
    public String caption = null;
    public CharSequence text = null;

    public InfoItem() {
    }

}
