/*
 * Robolectric tests for the rating prompt. One test launches the app repeatedly through HostState
 * until the rate screen opens and then checks that cancel keeps the prompt coming while never
 * stops it. The other test checks that the rate button opens the market page and turns prompting
 * off. The prompt's on/off state is read from the rate_enabled preference, whose default is true.
 */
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

/**
 * Each test builds RateActivity from an intent, either one made here or one that a launch started.
 */
@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

    /**
     * Turns prompting on first, so the screen is opened in the state a real prompt would be in.
     */
    private RateActivity open() {
        Preferences.setRateEnabled(true, RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateActivity.class);
        return Robolectric.buildActivity(RateActivity.class, intent).setup().get();
    }

    private static boolean rateEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        return prefs.getBoolean("rate_enabled", true);
    }

    /** Launches the app from the launcher; returns the rate screen's intent if the launch opened it. */
    private static Intent launch() throws Exception {
        HostState.launch();
        Intent started;
        // Drains every activity the launch started and returns as soon as one is the rate screen.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(RateActivity.class.getName())) return started;
        }
        return null;
    }

    /**
     * Opens the rate screen from the launch's intent, presses a button, and requires the screen to
     * finish.
     */
    private static void press(Intent rateScreen, int button) {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, rateScreen).setup().get();
        rate.findViewById(button).performClick();
        assertTrue(rate.isFinishing());
    }

    @Test
    public void launchesOpenTheRateScreenUntilNeverIsPressed() throws Exception {
        HostState.setUp();
        // Counts launches until one opens the rate screen. The loop gives up at 10 so the test
        // cannot spin forever, and the prompt must first appear on the launch after RATE_LAUNCHES.
        int launches = 1;
        Intent rateScreen;
        while ((rateScreen = launch()) == null && launches < 10) launches++;
        assertEquals(1 + Preferences.RATE_LAUNCHES, launches);

        // Cancel does not reset anything, so the very next launch prompts again.
        press(rateScreen, R.id.rate_btn_cancel);
        rateScreen = launch();
        press(rateScreen, R.id.rate_btn_never);
        assertFalse(rateEnabled());
        // Once never has been pressed, launching no longer opens the rate screen.
        assertNull(launch());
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
}
