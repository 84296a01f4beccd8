/*
 * Single-method callback that a confirmation dialog runs when the user confirms.
 */
package com.fenteza.sysmon.util;

public interface ConfirmCallback 
{
	public void onConfirm();
}
