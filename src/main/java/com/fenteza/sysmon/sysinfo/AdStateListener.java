package com.fenteza.sysmon.sysinfo;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

/**
 * Reveals the extra controls only when an ad actually arrives. A failed load leaves them hidden.
 */
class AdStateListener implements AdListener
{
	final AdLoadRunnable owner;
	private final LinearLayout pagerLayout;
	private final LinearLayout adViewLayout;
	private final LinearLayout closeButtonLayout;
	private final Button closeButton;
	
	/**
	 * Here the pager layout comes first, unlike the order in AdLoadRunnable.
	 */
	AdStateListener (AdLoadRunnable owner, LinearLayout pagerLayout, LinearLayout adViewLayout, LinearLayout closeButtonLayout, Button closeButton)
	{
		this.owner = owner;
		this.pagerLayout = pagerLayout;
		this.adViewLayout = adViewLayout;
		this.closeButtonLayout = closeButtonLayout;
		this.closeButton = closeButton;
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad)
	{
		// A close click before the ad arrived has cleared adsEnabled, so a late ad does not bring
		// the controls back.
		if (owner.owner.adsEnabled)
		{
			owner.owner.applyLayoutMargins(pagerLayout, true);
			adViewLayout.setVisibility(View.VISIBLE);
			closeButtonLayout.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
		}
	}
}
