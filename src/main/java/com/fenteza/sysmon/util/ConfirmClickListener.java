/*
 * Positive-button handler that runs the given callback, if there is one, and then closes the
 * dialog.
 */
package com.fenteza.sysmon.util;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{	
		
	private final ConfirmCallback callback;
	
	ConfirmClickListener(ConfirmCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int clickId)
	{
		if (callback != null) callback.onConfirm();
		
		// Closing happens after the callback, so the dialog is still open while the callback runs.
		dialog.cancel();
		dialog.dismiss();
	}
}
