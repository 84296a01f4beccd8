/*
 * Checks TaskInfoActivity, the detail screen for one running process, as it is reached from
 * MainActivity's process list. open launches the main screen, taps a list row, takes the intent
 * that tap started and builds the detail screen from it, so each test sees exactly the data the
 * list passes on. Row 2 is Maps in the list's label order. The tests read the rows of the
 * task_info list, press the compound buttons through click and label, and check which screens
 * start, which packages end and whether the screen finishes. open may run twice in one test, and
 * each call replaces info.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.fenteza.sysmon.model.ListRow;
import com.fenteza.sysmon.ui.ButtonWithImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 1000dp height keeps the list row at index 2 laid out, so getChildAt in open finds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TaskInfoActivityTest {
    private TaskInfoActivity info;

    @Before
    public void setUp() throws Exception {
        HostState.setUp();
    }

    /** Opens the task info screen as a tap on the process list's row does. */
    private void open(int row) throws Exception {
        MainActivity main = HostState.launch();
        ListView list = main.findViewById(R.id.tasks_list);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup takes the activity through create, start and resume, so its views and list are
        // filled before the test reads them.
        info = Robolectric.buildActivity(TaskInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheProcessRowsThenItsPermissions() throws Exception {
        open(2);
        assertEquals("Maps", ((TextView) info.findViewById(R.id.processName)).getText().toString());
        assertEquals("com.example.maps", ((TextView) info.findViewById(R.id.packageName)).getText().toString());
        ListView rows = info.findViewById(R.id.task_info);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ListRow row = (ListRow) rows.getAdapter().getItem(i);
            // Header rows have no value and show as their text alone; other rows join text and
            // value with a space, so the text "PID:" and the value "1002" become "PID: 1002".
            shown.add(row.text + (row.value == null ? "" : " " + row.value));
        }
        assertEquals(Arrays.asList("Task info", "PID: 1002", "In ignore list: No", "Status: Background",
            "Version: 2.1002", "Version code: 1002"), shown.subList(0, 6));
        // Only the prefix of the CPU row is compared, and the remaining rows are checked from
        // index 7 on.
        assertTrue(shown.get(6).startsWith("CPU usage: "));
        assertEquals(Arrays.asList("Memory usage: 0MB", "Permissions", "android.permission.INTERNET"),
            shown.subList(7, 10));
        // Both labels reflect a process that is not yet in the ignore list.
        assertEquals("Add to ignore list", label(R.id.ignoreListBtn));
        assertEquals("End task", label(R.id.endTaskBtn));
    }

    @Test
    public void withoutAProcessTheScreenCloses() {
        // Built without the intent from the list, the screen has no process and must already be
        // finishing after create. destroy then takes the finished activity through the rest of its
        // lifecycle.
        ActivityController<TaskInfoActivity> screen = Robolectric.buildActivity(TaskInfoActivity.class).create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void endTaskEndsTheAppAndCloses() throws Exception {
        open(2);
        click(R.id.endTaskBtn);
        // ended records the package of every app that was ended, in order.
        assertEquals(Arrays.asList("com.example.maps"), HostState.PhoneActivityManager.ended);
        assertTrue(info.isFinishing());
    }

    @Test
    public void ignoreButtonAddsOrRemovesThenOpensTheIgnoreList() throws Exception {
        open(2);
        click(R.id.ignoreListBtn);
        // The ignore list is the shared preferences file ignore_list_tasks, keyed by package name.
        // Adding to it also opens IgnoreListActivity and closes this screen.
        assertTrue(info.getSharedPreferences("ignore_list_tasks", 0).contains("com.example.maps"));
        assertEquals(IgnoreListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());

        // A fresh open builds a new detail screen that reads the stored list, so the button now
        // offers removal and a second press deletes the key.
        open(2);
        assertEquals("Remove from ignore list", label(R.id.ignoreListBtn));
        click(R.id.ignoreListBtn);
        assertFalse(info.getSharedPreferences("ignore_list_tasks", 0).contains("com.example.maps"));
    }

    @Test
    public void switchToAndDetailsStartTheirScreens() throws Exception {
        open(2);
        click(R.id.switchToBtn);
        // Switch to starts the app's own activity by class name, and Details opens the system app
        // settings with a package: URI. Neither of them closes the screen.
        assertEquals("com.example.maps.Main", shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        click(R.id.detailsBtn);
        Intent details = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.maps", details.getDataString());
        assertFalse(info.isFinishing());
    }

    @Test
    public void closesOnlyWhenItsPackageIsRemoved() throws Exception {
        open(2);
        // Removing another package must leave the screen open; only removing the shown package
        // finishes it.
        HostState.packageRemoved("com.example.notes");
        assertFalse(info.isFinishing());
        HostState.packageRemoved("com.example.maps");
        assertTrue(info.isFinishing());
    }

    /**
     * The buttons are compound views: the click goes to their inner view with id layout, and label
     * reads their inner text view.
     */
    private void click(int id) {
        info.findViewById(id).findViewById(R.id.layout).performClick();
    }

    private String label(int id) {
        return ((TextView) info.findViewById(id).findViewById(R.id.text)).getText().toString();
    }
}
