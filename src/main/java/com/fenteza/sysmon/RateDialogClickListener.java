package com.fenteza.sysmon;

import android.view.View;
import android.widget.Button;

import com.fenteza.sysmon.util.Preferences;
import com.fenteza.sysmon.util.SystemInfo;

class RateDialogClickListener implements View.OnClickListener {
    final RateActivity activity;
    private final Button rateButton;
    private final Button laterButton;
    private final Button neverButton;

    RateDialogClickListener(RateActivity activity, Button rateBtn, Button laterBtn, Button neverBtn) {
        this.activity = activity;
        rateButton = rateBtn;
        laterButton = laterBtn;
        neverButton = neverBtn;
    }

    @Override
    public void onClick(View view) {
        // Rate and Never turn off further rate prompts, while Later leaves that setting alone.
        // Every path, including an unknown view, ends by finishing the activity.
        if (view.equals(rateButton)) {
            SystemInfo.openMarketPage(activity.getBaseContext(), activity.getPackageName());
            Preferences.setRateEnabled(false, activity.getBaseContext());
        } else if (view.equals(laterButton)) {
            activity.finish();
        } else if (view.equals(neverButton)) {
            Preferences.setRateEnabled(false, activity.getBaseContext());
        }
        activity.finish();
    }
}
