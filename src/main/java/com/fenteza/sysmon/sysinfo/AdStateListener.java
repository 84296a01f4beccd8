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
	private final LinearLayout adLayout;
	private final LinearLayout fallbackLayout;
	private final LinearLayout toolbarLayout;
	private final Button toggleButton;
	
	/**
	 * Here ll1 is the ad layout, ll2 the fallback and ll3 the toolbar, unlike the order in
	 * AdLoadRunnable.
	 */
	AdStateListener (AdLoadRunnable v, LinearLayout ll1, LinearLayout ll2, LinearLayout ll3, Button btn)
	{
		owner = v;
		adLayout = ll1;
		fallbackLayout = ll2;
		toolbarLayout = ll3;
		toggleButton = btn;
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
		// A toggle click before the ad arrived has cleared adsEnabled, so a late ad does not bring
		// the controls back.
		if (owner.owner.adsEnabled)
		{
			owner.owner.applyLayoutMargins(adLayout, true);
			fallbackLayout.setVisibility(View.VISIBLE);
			toolbarLayout.setVisibility(View.VISIBLE);
			toggleButton.setVisibility(View.VISIBLE);
		}
	}
}
