package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenteza.sysmon.services.SystemStatisticsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostState.setUp();
    }

    @Test
    public void launchWritesDefaultsFillsTitleBarAndStartsTheService() throws Exception {
        MainActivity activity = HostState.launch();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("IsProgramFirstRun", true));
        assertEquals("medium", prefs.getString("clear_mem_policy", null));
        assertTrue(app.getSharedPreferences("ignore_list_tasks", 0).contains(app.getPackageName()));

        assertEquals("Memory: 600.0MB", text(activity, R.id.titlebar_mem_text));
        assertEquals("Battery: 45%", text(activity, R.id.titlebar_battery_text));
        assertEquals(45, ((ProgressBar) activity.findViewById(R.id.titlebar_battery_progress)).getProgress());
        assertEquals("Auto-kill: Off", text(activity, R.id.titlebar_autokill_text));
        assertEquals(R.drawable.buttons_2_pressed,
            shadowOf(activity.findViewById(R.id.switch_tab_1).getBackground()).getCreatedFromResId());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.screens_pager)).getAdapter().getCount());
        assertEquals(SystemStatisticsService.class.getName(),
            shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
