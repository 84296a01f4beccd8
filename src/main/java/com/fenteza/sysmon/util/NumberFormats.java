package com.fenteza.sysmon.util;

import java.text.DecimalFormat;

/**
 * Interface to hold several standard number formats
 */
public interface NumberFormats {
	/**
	 * Keeps at most one fraction digit, for example 3.14 becomes "3.1" and 5.0 becomes "5".
	 */
	public static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("#.#");
	/**
	 * Groups thousands and always shows two decimals, for example 1234567.5 becomes
	 * "1,234,567.50".
	 */
	public static DecimalFormat GROUPED_TWO_DECIMAL_FORMAT = new DecimalFormat("#,###,###,##0.00");
}
