package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenteza.sysmon.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

    private RateActivity open() {
        Preferences.setRateEnabled(true, RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateActivity.class);
        return Robolectric.buildActivity(RateActivity.class, intent).setup().get();
    }

    private static boolean rateEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        return prefs.getBoolean("rate_enabled", true);
    }

    @Test
    public void rateOpensTheMarketPageAndStopsPrompts() {
        RateActivity rate = open();
        rate.findViewById(R.id.rate_btn_ok).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.fenteza.sysmon", market.getDataString());
        assertFalse(rateEnabled());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void laterClosesAndNeverStopsPrompts() {
        RateActivity rate = open();
        rate.findViewById(R.id.rate_btn_cancel).performClick();
        assertTrue(rate.isFinishing());
        assertTrue(rateEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        rate = open();
        rate.findViewById(R.id.rate_btn_never).performClick();
        assertTrue(rate.isFinishing());
        assertFalse(rateEnabled());
    }
}
