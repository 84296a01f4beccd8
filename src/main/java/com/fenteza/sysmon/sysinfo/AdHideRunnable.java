package com.fenteza.sysmon.sysinfo;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdView;

/**
 * Reverses AdLoadRunnable by disabling and stopping the ad view, hiding every ad-related control
 * and resetting the margins. Its constructor takes the two layouts in the opposite order to
 * AdLoadRunnable.
 */
class AdHideRunnable implements Runnable
{
	final AdController owner;
	private final LinearLayout pagerLayout;
	private final AdView adView;
	private final LinearLayout closeButtonLayout;
	private final LinearLayout adViewLayout;
	private final Button closeButton;
	
	AdHideRunnable (AdController owner, AdView adView, LinearLayout closeButtonLayout, LinearLayout adViewLayout, Button closeButton, LinearLayout pagerLayout)
	{
		this.owner = owner;
		this.adView = adView;
		this.closeButtonLayout = closeButtonLayout;
		this.adViewLayout = adViewLayout;
		this.closeButton = closeButton;
		this.pagerLayout = pagerLayout;
	}
	
	public void run()
	{
		adView.setEnabled(false);
		adView.stopLoading();
		adView.setVisibility(View.GONE);
		closeButtonLayout.setVisibility(View.GONE);
		adViewLayout.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		owner.applyLayoutMargins(pagerLayout, false);
	}
}
