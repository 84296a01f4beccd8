/*
 * Checks the process list on MainActivity's first screen against the fake processes that HostState
 * sets up: label order, row colours and details, periodic and manual reloads, ending checked apps,
 * select all, and the per-row context menu. Each test launches a fresh activity after
 * HostState.setUp, acts through views, and calls HostState.settle before reading the adapter.
 * labels reads names from the adapter, while colorOf and text read row views, so those rows must
 * be laid out. contextMenu builds the menu for one row into a fresh ContextMenuBuilder, and the
 * tests then trigger its items by id.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.fenteza.sysmon.model.ProcessInfo;
import com.fenteza.sysmon.util.ProcessHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The 1000dp height keeps every row laid out, so getChildAt reaches each position the tests use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TaskListTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        HostState.setUp();
        activity = HostState.launch();
        list = activity.findViewById(R.id.tasks_list);
    }

    @Test
    public void listShowsRunningAppsByLabelWithColoursAndDetails() {
        // Rows are in label order, so the positions used below are Clock 0, Mail 1, Maps 2, Notes
        // 3 and System Monitor 4.
        assertEquals(Arrays.asList("Clock", "Mail", "Maps", "Notes", "System Monitor"), labels());
        View mail = list.getChildAt(1);
        // The importance text must match exactly, including its two trailing spaces.
        assertEquals("Foreground  ", text(mail, R.id.importance_text));
        assertEquals("PID: 1001", text(mail, R.id.pid_text));
        assertTrue(text(mail, R.id.cpu_text).startsWith("CPU: "));
        assertEquals(View.VISIBLE, mail.findViewById(R.id.processlist_extinfo_layout).getVisibility());
        // Mail is expected in green and Clock in the system colour. The app's own row is grey, the
        // same colour an ignored row turns in contextMenuTogglesTheIgnoreList, and its check box
        // is hidden so it cannot be checked.
        assertEquals(color(R.color.green_font), colorOf(mail));
        assertEquals(color(R.color.system_font), colorOf(list.getChildAt(0)));
        View own = list.getChildAt(4);
        assertEquals(color(R.color.grey_font), colorOf(own));
        assertEquals(View.INVISIBLE, own.findViewById(R.id.check).getVisibility());
    }

    @Test
    public void listReloadsItselfEveryPeriod() throws Exception {
        HostState.startProcess("com.example.notes", 2001);
        // Advancing the main looper by 11 seconds must run at least one scheduled reload, which
        // picks up the second Notes process started just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        HostState.settle(activity);
        assertEquals(6, labels().size());
    }

    @Test
    public void removeEndsTheCheckedAppsAndDropsThem() throws Exception {
        // Checking a row's box sets the selected flag on its ProcessInfo, and the remove button
        // acts on that flag.
        list.getChildAt(2).findViewById(R.id.check).performClick();
        HostState.settle(activity);
        assertTrue(((ProcessInfo) list.getAdapter().getItem(2)).selected);
        activity.findViewById(R.id.remove_button).performClick();
        HostState.settle(activity);
        assertEquals(Collections.singletonList("com.example.maps"), HostState.PhoneActivityManager.ended);
        assertEquals(Arrays.asList("Clock", "Mail", "Notes", "System Monitor"), labels());
    }

    @Test
    public void removeWithNothingCheckedEndsNothing() throws Exception {
        activity.findViewById(R.id.remove_button).performClick();
        HostState.settle(activity);
        // With no box checked, nothing is ended and all five rows stay.
        assertTrue(HostState.PhoneActivityManager.ended.isEmpty());
        assertEquals(5, labels().size());
    }

    @Test
    public void selectAllChecksEveryRowButTheIgnoredOnes() throws Exception {
        activity.findViewById(R.id.select_all_check).performClick();
        HostState.settle(activity);
        // Select all checks rows 0 to 3 but skips System Monitor at 4. Removing then leaves only
        // that row and clears the select-all box.
        for (int i = 0; i < 4; i++) {
            assertTrue(((ProcessInfo) list.getAdapter().getItem(i)).selected);
        }
        assertFalse(((ProcessInfo) list.getAdapter().getItem(4)).selected);
        activity.findViewById(R.id.remove_button).performClick();
        HostState.settle(activity);
        assertEquals(Collections.singletonList("System Monitor"), labels());
        assertFalse(((CheckBox) activity.findViewById(R.id.select_all_check)).isChecked());
    }

    @Test
    public void refreshReloadsTheList() throws Exception {
        // This is the same extra Notes process as in the periodic test, but here the refresh
        // button brings it in.
        HostState.startProcess("com.example.notes", 2001);
        activity.findViewById(R.id.refresh_button).performClick();
        HostState.settle(activity);
        assertEquals(6, labels().size());
    }

    @Test
    public void contextMenuActsOnTheRow() throws Exception {
        ContextMenuBuilder menu = contextMenu(1);
        assertEquals("Mail", menu.getHeaderTitle().toString());
        // The item ids used in this test are: 0 ends the task, 1 switches to it, 2 opens the app
        // settings, 3 opens TaskInfoActivity and 4 toggles the ignore list.
        menu.performIdentifierAction(1, 0);
        assertEquals("com.example.mail.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(2, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("com.example.mail", details.getData().getSchemeSpecificPart());
        menu.performIdentifierAction(3, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), info.getComponent().getClassName());
        // The task info intent carries the row's ProcessInfo as a serializable extra under
        // TASK_EXTRA_KEY.
        assertEquals("com.example.mail", ((ProcessInfo) info.getSerializableExtra(ProcessHelper.TASK_EXTRA_KEY)).packageName);

        // Notes at row 3 has nothing to switch to: a toast is shown and no activity starts.
        contextMenu(3).performIdentifierAction(1, 0);
        assertEquals("Cannot switch to this task", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Ending from the menu drops Maps, just as the remove button does.
        contextMenu(2).performIdentifierAction(0, 0);
        HostState.settle(activity);
        assertEquals(Collections.singletonList("com.example.maps"), HostState.PhoneActivityManager.ended);
        assertEquals(Arrays.asList("Clock", "Mail", "Notes", "System Monitor"), labels());
    }

    @Test
    public void contextMenuTogglesTheIgnoreList() throws Exception {
        ContextMenuBuilder menu = contextMenu(1);
        // The toggle's title depends on whether the package is already in the ignore_list_tasks
        // preferences.
        assertEquals("Add to ignore list", menu.findItem(4).getTitle().toString());
        menu.performIdentifierAction(4, 0);
        HostState.settle(activity);
        assertTrue(activity.getSharedPreferences("ignore_list_tasks", 0).contains("com.example.mail"));
        assertEquals(color(R.color.grey_font), colorOf(list.getChildAt(1)));
        menu = contextMenu(1);
        // Once Mail is ignored, its menu has no item 0, so an ignored app cannot be ended from the
        // menu.
        assertNull(menu.findItem(0));
        // Pressing item 4 again removes the key, and the row goes back from grey to green.
        menu.performIdentifierAction(4, 0);
        HostState.settle(activity);
        assertFalse(activity.getSharedPreferences("ignore_list_tasks", 0).contains("com.example.mail"));
        assertEquals(color(R.color.green_font), colorOf(list.getChildAt(1)));
    }

    private ContextMenuBuilder contextMenu(int position) {
        // showContextMenuForChild must come first, because it records which row the menu is for.
        // createContextMenu then passes that row to the activity's menu code while it fills the
        // new builder.
        list.showContextMenuForChild(list.getChildAt(position));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        list.createContextMenu(menu);
        return menu;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names come from the adapter's ProcessInfo items, so this also works for rows that
            // are not laid out.
            labels.add(((ProcessInfo) list.getAdapter().getItem(i)).name);
        }
        return labels;
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * The text colour of a row is what shows its state: green, the system colour, or grey for
     * ignored rows.
     */
    private static int colorOf(View row) {
        return ((TextView) row.findViewById(R.id.text)).getCurrentTextColor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
