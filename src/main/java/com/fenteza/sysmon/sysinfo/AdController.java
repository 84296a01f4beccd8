/*
 * Shows or hides the activity's ad area according to a stored boolean preference. loadAdsState
 * reads the flag and dispatches to showAds or hideAds, which look up the ad, close-button and
 * pager views and post AdLoadRunnable or AdHideRunnable to the UI thread with them.
 * applyLayoutMargins gives the given layout a 52 dp top margin, plus a 70 dp bottom margin only
 * when ads are on. isAdsEnabled and setAdsEnabled are static and work from any Context.
 */
package com.fenteza.sysmon.sysinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.fenteza.sysmon.R;
import com.fenteza.sysmon.util.SystemInfo;

public class AdController {

    private Activity activity;
    /**
     * Package-private; written only by loadAdsState.
     */
    boolean adsEnabled;

    public AdController(final Activity act) {
        activity = act;
    }

    public void loadAdsState(final Context context) {
        adsEnabled = isAdsEnabled(context);
        updateAds(adsEnabled);
    }

    void updateAds(final boolean enable) {

        // Any exception from the view lookups or casts is printed and swallowed, so ad problems
        // never reach the caller.
        try {

            if (enable) {
                showAds();
            } else {
                hideAds();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void applyLayoutMargins(final LinearLayout layout,
            final boolean adsEnabled) {
        // Replaces the layout's params with RelativeLayout params that fill the parent, so the
        // layout is expected to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The pixel margins are truncated to int by the casts below.
        float topMarg = SystemInfo.dpToPixels(52f, activity);

        if (adsEnabled) {
            float bottomMarg = SystemInfo.dpToPixels(70f, activity);
            params.setMargins(0, (int) topMarg, 0, (int) bottomMarg);
            layout.setLayoutParams(params);
        } else {
            params.setMargins(0, (int) topMarg, 0, 0);
            layout.setLayoutParams(params);
        }
    }

    private void showAds() {

        // With no activity, nothing is shown or hidden.
        if (activity != null) {

            LinearLayout adViewLayout = (LinearLayout) activity
                    .findViewById(R.id.adView_Layout);
            LinearLayout closeButtonLayout = (LinearLayout) activity
                    .findViewById(R.id.close_btn_Layout);

            Button closeButton = (Button) activity
                    .findViewById(R.id.CloseAds_button);

            AdView adView = (AdView) activity
                    .findViewById(R.id.adView);

            final LinearLayout pagerLayout = (LinearLayout) activity
                    .findViewById(R.id.screens_pager_layout);

            // The views are found on the calling thread; the runnable does the view work on the UI
            // thread.
            activity.runOnUiThread(new AdLoadRunnable(this, adView, adViewLayout,
                    closeButtonLayout, closeButton, pagerLayout));

        }

    }

    private void hideAds() {

        if (activity != null) {

            final LinearLayout pagerLayout = (LinearLayout) activity
                    .findViewById(R.id.screens_pager_layout);

            LinearLayout adViewLayout = (LinearLayout) activity
                    .findViewById(R.id.adView_Layout);
            LinearLayout closeButtonLayout = (LinearLayout) activity
                    .findViewById(R.id.close_btn_Layout);

            Button closeButton = (Button) activity
                    .findViewById(R.id.CloseAds_button);
            
            AdView adView = (AdView) activity
                    .findViewById(R.id.adView);
           
            // Here closeButtonLayout comes before adViewLayout, the reverse of the AdLoadRunnable
            // call.
            activity.runOnUiThread(new AdHideRunnable(this, adView,
                    closeButtonLayout, adViewLayout, closeButton, pagerLayout));
        }
    }

    public static boolean isAdsEnabled(final Context context) {

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The first call stores true, so the false default below applies only if that write has
        // not taken effect.
        if (!pref.contains("ads_enabled")) {
            setAdsEnabled(true, context);
        }

        return pref.getBoolean("ads_enabled", false);
    }

    public static void setAdsEnabled(final boolean enable,
            final Context context) {

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("ads_enabled", enable);

        // commit writes synchronously; its success result is ignored.
        editor.commit();

    }

}
