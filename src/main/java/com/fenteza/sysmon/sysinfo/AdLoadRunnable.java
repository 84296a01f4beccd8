package com.fenteza.sysmon.sysinfo;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Shows the ad view but hides the fallback, toolbar and toggle button until an ad arrives, when
 * AdStateListener reveals them.
 */
class AdLoadRunnable implements Runnable
{
	final AdController owner;
	private final LinearLayout adLayout;
	private final AdView adView;
	private final LinearLayout fallbackLayout;
	private final LinearLayout toolbarLayout;
	private final Button toggleButton;
	
	/**
	 * Parameter order differs from AdStateListener: here ll1 is the fallback and ll3 is the ad
	 * layout.
	 */
	AdLoadRunnable (AdController v, AdView view, LinearLayout ll1, LinearLayout ll2, Button btn, LinearLayout ll3)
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
		adView.setEnabled(true);
		adView.setVisibility(View.VISIBLE);
		fallbackLayout.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.GONE);
		toggleButton.setVisibility(View.GONE);
		// Set before the request, so onReceiveAd sees ads as enabled unless the toggle button
		// clears the flag first.
		owner.adsEnabled = true;
		
		adView.setAdListener(new AdStateListener(this, adLayout, fallbackLayout, toolbarLayout, toggleButton));
		
		toggleButton.setOnClickListener(new AdToggleListener(this));

		// Initiate a generic request to load an advertisement
		AdRequest request = new AdRequest();
		
		adView.loadAd(request);
	}
}
