/*
 * Click handler for the ad close button; it reaches the ads flag through the AdLoadRunnable's own
 * owner.
 */
package com.fenteza.sysmon.sysinfo;

import android.view.View;

class CloseAdsClickListener implements View.OnClickListener
{
	final AdLoadRunnable owner;
	
	CloseAdsClickListener (AdLoadRunnable owner) {
		this.owner = owner;
	}
	
	/**
	 * Clears the flag first, so updateAds receives false and a later onReceiveAd leaves the
	 * controls hidden.
	 */
	public void onClick(View v) {
		owner.owner.adsEnabled = false;
		owner.owner.updateAds(owner.owner.adsEnabled);
	}
}
