/*
 * Builds and shows a yes/no alert dialog. showConfirm delegates to showBuiltDialog, which takes a
 * builder from buildConfirmDialog, sets whether the dialog can be cancelled and shows it. Only the
 * yes button carries the callback; the no button has no listener and simply closes the dialog.
 */
package com.fenteza.sysmon.util;

import android.app.AlertDialog;
import android.content.Context;

import com.fenteza.sysmon.R;

public class ConfirmDialogs
{	
	public static void showConfirm(Context context, String title, String message, ConfirmCallback callback)
	{
		showBuiltDialog(context, title, message, callback);
	}
	
	protected static AlertDialog.Builder buildConfirmDialog(Context context,  
			String title, String message, ConfirmCallback callback)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context); 
		dialog 
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title) 
            .setMessage(message)
            .setNegativeButton(R.string.no_str, null)
            .setPositiveButton(R.string.yes_str, new ConfirmClickListener(callback));
                
		return dialog;
	}
	
	/**
	 * Show Alert Dialog 
	 * 
	 * @param context App context 
	 * @param title Dialog-box title
	 * @param message Dialog message
	 */
	protected static void showBuiltDialog(Context context,  
			String title, String message, ConfirmCallback callback)
	{				
 		AlertDialog.Builder dialog = buildConfirmDialog(context, title, message, callback);
		// When a callback is present, the back key and outside taps cannot dismiss the dialog, so
		// the user has to choose yes or no.
		if (callback != null) dialog.setCancelable(false);
		if (dialog != null) dialog.show();
	 }
}
