package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which is not served here. It fetches nothing: loadAd
 * reports a blank ad to the listener once the view is attached and its looper runs, and
 * stopLoading drops a report still pending.
 */
public class AdView extends View implements Ad {

    private AdListener listener;

    private final Runnable reportReceived = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onReceiveAd(AdView.this);
            }
        }
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the request and never reports a failure, whereas the real SDK fetches an
     * ad.
     */
    public void loadAd(AdRequest request) {
        post(reportReceived);
    }

    public void stopLoading() {
        removeCallbacks(reportReceived);
    }
}
