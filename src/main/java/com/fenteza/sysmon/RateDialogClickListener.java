package com.fenteza.sysmon;

import android.view.View;
import android.widget.Button;

import com.fenteza.sysmon.util.Preferences;
import com.fenteza.sysmon.util.SystemInfo;

class RateDialogClickListener implements View.OnClickListener {
    final RateActivity activity;
    private final Button rateButton;
    private final Button closeButton;
    private final Button noThanksButton;

    RateDialogClickListener(RateActivity activity, Button rateBtn, Button closeBtn, Button noThanksBtn) {
        this.activity = activity;
        rateButton = rateBtn;
        closeButton = closeBtn;
        noThanksButton = noThanksBtn;
    }

    @Override
    public void onClick(View view) {
        // Rate and No thanks turn off further rate prompts, while Close leaves that setting alone.
        // Every path, including an unknown view, ends by finishing the activity.
        if (view.equals(rateButton)) {
            SystemInfo.openMarketPage(activity.getBaseContext(), activity.getPackageName());
            Preferences.setRateEnabled(false, activity.getBaseContext());
        } else if (view.equals(closeButton)) {
            activity.finish();
        } else if (view.equals(noThanksButton)) {
            Preferences.setRateEnabled(false, activity.getBaseContext());
        }
        activity.finish();
    }
}
