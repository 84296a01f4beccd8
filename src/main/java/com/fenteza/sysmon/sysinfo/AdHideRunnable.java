package com.fenteza.sysmon.sysinfo;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdView;

/**
 * Reverses AdLoadRunnable by disabling and stopping the ad view, hiding every ad-related control
 * and resetting the margins. Its constructor takes the same parameter order as AdLoadRunnable.
 */
class AdHideRunnable implements Runnable
{
	final AdController owner;
	private final LinearLayout adLayout;
	private final AdView adView;
	private final LinearLayout fallbackLayout;
	private final LinearLayout toolbarLayout;
	private final Button toggleButton;
	
	AdHideRunnable (AdController v, AdView view, LinearLayout ll1, LinearLayout ll2, Button btn, LinearLayout ll3)
	{
		owner = v;
		adView = view;
		fallbackLayout = ll1;
		toolbarLayout = ll2;
		toggleButton = btn;
		adLayout = ll3;
	}
	
	public void run()
	{
		adView.setEnabled(false);
		adView.stopLoading();
		adView.setVisibility(View.GONE);
		fallbackLayout.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.GONE);
		toggleButton.setVisibility(View.GONE);
		owner.applyLayoutMargins(adLayout, false);
	}
}
