/*
 * Holds two constant int arrays of attribute ids: the buttonIcon and buttonLabel attributes, and
 * seven literal values.
 */
package com.fenteza.sysmon;

public final class StyleableIds {

    public static final int[] buttonWithImageAttrIds = {
            R.attr.buttonIcon, R.attr.buttonLabel};

    public static final int[] sevenAttrIds = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006};
}
