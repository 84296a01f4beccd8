package com.fenteza.sysmon.sysinfo;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Shows the ad view but hides the ad layout, the close button and its layout until an ad arrives,
 * when AdStateListener reveals them.
 */
class AdLoadRunnable implements Runnable
{
	final AdController owner;
	private final LinearLayout pagerLayout;
	private final AdView adView;
	private final LinearLayout adViewLayout;
	private final LinearLayout closeButtonLayout;
	private final Button closeButton;
	
	/**
	 * Parameter order differs from AdStateListener, which takes the pager layout first.
	 */
	AdLoadRunnable (AdController owner, AdView adView, LinearLayout adViewLayout, LinearLayout closeButtonLayout, Button closeButton, LinearLayout pagerLayout)
	{
		this.owner = owner;
		this.adView = adView;
		this.adViewLayout = adViewLayout;
		this.closeButtonLayout = closeButtonLayout;
		this.closeButton = closeButton;
		this.pagerLayout = pagerLayout;
	}
	
	public void run()
	{
		adView.setEnabled(true);
		adView.setVisibility(View.VISIBLE);
		adViewLayout.setVisibility(View.GONE);
		closeButtonLayout.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		// Set before the request, so onReceiveAd sees ads as enabled unless the close button
		// clears the flag first.
		owner.adsEnabled = true;
		
		adView.setAdListener(new AdStateListener(this, pagerLayout, adViewLayout, closeButtonLayout, closeButton));
		
		closeButton.setOnClickListener(new CloseAdsClickListener(this));

		// Initiate a generic request to load an advertisement
		AdRequest request = new AdRequest();
		
		adView.loadAd(request);
	}
}
