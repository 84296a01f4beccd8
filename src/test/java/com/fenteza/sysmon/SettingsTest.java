/*
 * Robolectric tests for the settings screen, opened from MainActivity's menu. They check that
 * every preference key is present, that dependent settings are enabled and disabled with their
 * check boxes, that turning off the program notification also clears the other notifications and
 * auto-start, that changes reach the main screen's title and task list, and that the seek-bar
 * preferences display and store their values. Most checks call setChecked or setValue on a
 * preference, which writes to the shared preferences, and then read the result back from the
 * preferences or from the screen.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenteza.sysmon.ui.SeekBarPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The tall screen gives the settings list room to lay out its preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {
    private MainActivity main;
    /**
     * This is the settings activity class in this package, not
     * com.fenteza.sysmon.util.Preferences.
     */
    private Preferences settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        HostState.setUp();
        main = HostState.launch();
        shadowOf(main).clickMenuItem(1);
        // Builds the settings screen from the intent that the menu click started, so it opens
        // exactly as it would from the app.
        settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    @Test
    public void opensWithEveryKeyAndDependentsFollowTheirBoxes() {
        for (String key : new String[] {"program_notifications_enable", "cpu_notifications_enable",
                "mem_notifications_enable", "autostart_enable", "autokill_enable", "autokill_period",
                "clear_mem_policy", "screen_off_clear_enable", "show_clearing_results_enable",
                "close_system_tasks_enable", "autorefresh_tasks_enable", "show_info_tasks_enable",
                "autorefresh_tasks_period", "autorefresh_packages_enable", "autorefresh_packages_period",
                "autorefresh_sysinfo_enable", "autorefresh_sysinfo_period", "widgets_autorefresh_period",
                "sysmon_widget_click_action", "widgets_history", "widgets_font"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertEquals("medium", ((ListPreference) settings.findPreference("clear_mem_policy")).getValue());
        // Auto-kill is off by default, so its period cannot be edited until auto-kill is checked.
        assertFalse(settings.findPreference("autokill_period").isEnabled());
        assertTrue(settings.findPreference("cpu_notifications_enable").isEnabled());

        check("autokill_enable", true);
        assertTrue(settings.findPreference("autokill_period").isEnabled());
        // Turning off task auto-refresh disables both its info option and its period.
        check("autorefresh_tasks_enable", false);
        assertFalse(settings.findPreference("show_info_tasks_enable").isEnabled());
        assertFalse(settings.findPreference("autorefresh_tasks_period").isEnabled());
        check("autorefresh_packages_enable", false);
        assertFalse(settings.findPreference("autorefresh_packages_period").isEnabled());
        check("autorefresh_sysinfo_enable", false);
        assertFalse(settings.findPreference("autorefresh_sysinfo_period").isEnabled());
    }

    @Test
    public void programNotificationOffClearsTheOthersAndAutoStart() {
        // Turning on the CPU notification also turns on auto-start.
        check("cpu_notifications_enable", true);
        assertTrue(prefs.getBoolean("autostart_enable", false));
        check("program_notifications_enable", false);
        // The defaults passed to getBoolean are the opposite of the expected value, so a missing
        // key would fail the check.
        assertFalse(prefs.getBoolean("cpu_notifications_enable", true));
        assertFalse(settings.findPreference("cpu_notifications_enable").isEnabled());
        assertFalse(settings.findPreference("mem_notifications_enable").isEnabled());
        assertFalse(prefs.getBoolean("autostart_enable", true));
    }

    @Test
    public void changesReachTheTitleAndTheTaskRefreshPeriod() throws Exception {
        check("autokill_enable", true);
        // Once auto-kill is checked, the title shows the next run time as HH:mm.
        assertTrue(MainActivityTest.text(main, R.id.titlebar_autokill_text).matches("Auto-kill: \\d\\d:\\d\\d"));

        ((ListPreference) settings.findPreference("autorefresh_tasks_period")).setValue("5s");
        // Settling lets the main screen pick up the new 5 s task refresh period.
        HostState.settle(main);
        // A process started after the list was shown can only appear through an automatic refresh.
        // Six seconds is one refresh past the 5 s period.
        HostState.startProcess("com.example.notes", 2001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        HostState.settle(main);
        assertEquals(6, ((ListView) main.findViewById(R.id.tasks_list)).getAdapter().getCount());
    }

    @Test
    public void seekBarsShowTheirValueAndStoreItNeverBelowTheMinimum() {
        View history = preferenceView("widgets_history");
        // Defaults shown without any stored value: widgets_history shows 30, and widgets_font
        // shows 11pt.
        assertEquals("30", ((TextView) history.findViewById(R.id.value)).getText().toString());
        assertEquals("11pt", ((TextView) preferenceView("widgets_font").findViewById(R.id.value)).getText().toString());

        SeekBar bar = history.findViewById(R.id.seekBar);
        release(bar, 45);
        assertEquals(45, prefs.getInt("widgets_history", 0));
        assertEquals("45", ((TextView) history.findViewById(R.id.value)).getText().toString());
        // The minimum is 10, so a progress of 3 is stored as 10.
        release(bar, 3);
        assertEquals(10, prefs.getInt("widgets_history", 0));
    }

    /**
     * setProgress alone stores nothing. The value is saved in onStopTrackingTouch, just as it
     * would be when a drag ends.
     */
    private void release(SeekBar bar, int progress) {
        SeekBarPreference preference = (SeekBarPreference) settings.findPreference("widgets_history");
        bar.setProgress(progress);
        preference.onStopTrackingTouch(bar);
    }

    /**
     * Creates the preference's row view inside the settings list, so its value text can be read.
     */
    private View preferenceView(String key) {
        Preference preference = settings.findPreference(key);
        return preference.getView(null, settings.getListView());
    }

    /**
     * setChecked stores the value and updates the preferences that depend on this one.
     */
    private void check(String key, boolean checked) {
        ((CheckBoxPreference) settings.findPreference(key)).setChecked(checked);
    }
}
