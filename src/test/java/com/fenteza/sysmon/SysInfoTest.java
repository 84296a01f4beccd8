/*
 * Drives the system information tab of MainActivity under Robolectric and checks its expandable
 * list against the fake system that HostState sets up. setUp calls HostState.setUp before launch,
 * opens the third tab and settles before it looks up the list and its adapter. The adapter
 * reference is kept and read again after reloads, so the tests rely on the same adapter object
 * carrying the reloaded rows. rows flattens one group into "caption: text" strings for comparison.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenteza.sysmon.model.InfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 1000dp height keeps every group header laid out as a child view, which the second test's
 * getChildAt needs. The width stays at Robolectric's default of 320dp, which is why the display
 * row expects 320x1000.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SysInfoTest {
    private MainActivity activity;
    private ExpandableListView list;
    private ExpandableListAdapter info;

    @Before
    public void setUp() throws Exception {
        HostState.setUp();
        activity = HostState.launch();
        activity.findViewById(R.id.switch_tab_3).performClick();
        HostState.settle(activity);
        list = activity.findViewById(R.id.sysinfo_List);
        info = list.getExpandableListAdapter();
    }

    @Test
    public void tenGroupsInTitleOrderFilledFromTheSystem() {
        List<Object> titles = new ArrayList<>();
        for (int group = 0; group < info.getGroupCount(); group++) {
            titles.add(info.getGroup(group));
            // Every group must have at least one row, and the failure message names the title just
            // added at that index.
            assertTrue(titles.get(group) + " is empty", info.getChildrenCount(group) > 0);
        }
        assertEquals(Arrays.asList("OS build", "CPU", "Memory", "Telephony", "Networks", "Wi-Fi", "Storage",
            "Battery", "Display", "Sensors"), titles);
        // Group index 7 is Battery in the title order above; the indexes 2, 6, 5 and 8 used below
        // are Memory, Storage, Wi-Fi and Display.
        assertEquals(Arrays.asList("Battery Level: 45.00%", "Battery Status: DISCHARGING", "Battery Health: GOOD",
            "Battery Technology: Li-ion", "Battery Temperature: 31.2 °C", "Battery Voltage: 4123 mV"), rows(7));
        assertEquals(4, info.getChildrenCount(2));
        assertEquals("Available memory: 614400 kB", rows(2).get(1));
        assertEquals("Internal storage free: 976.56 MB (25.00%)", rows(6).get(3));
        // Only the start of the network row is compared, so the rest of that row may vary.
        assertTrue(rows(5).get(0).startsWith("\"HomeNet\": BSSID: 00:11:22:33:44:55"));
        assertEquals("Resolution: 320x1000", rows(8).get(0));
    }

    @Test
    public void tappingARowReloadsOnlyItsGroup() throws Exception {
        // With all groups collapsed, group 7's header sits at flat position 7, so this click
        // expands Battery.
        list.performItemClick(list.getChildAt(7 - list.getFirstVisiblePosition()), 7, 7);
        HostState.settle(activity);
        assertTrue(list.isGroupExpanded(7));
        // After the expansion the first Battery row is at flat position 8, right after the eight
        // headers for groups 0 to 7.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(7, 0));
        View firstRow = list.getChildAt(flat - list.getFirstVisiblePosition());
        assertEquals("Battery Level", ((TextView) firstRow.findViewById(R.id.info_item_caption)).getText().toString());

        // Both Battery and Wi-Fi now differ from what was loaded: a level of 80 out of a scale of
        // 100 should show as 80.00%, and a second network is added.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"Office\"";
        ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).addNetwork(office);
        // Tapping the Battery row must refresh only Battery: its level changes, while Wi-Fi keeps
        // the single row it had before Office was added.
        list.performItemClick(firstRow, flat, 0);
        HostState.settle(activity);
        assertEquals("Battery Level: 80.00%", rows(7).get(0));
        assertEquals(1, info.getChildrenCount(5));
    }

    private List<String> rows(int group) {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < info.getChildrenCount(group); row++) {
            InfoItem item = (InfoItem) info.getChild(group, row);
            // Line breaks in a row's text become spaces, so multi-line values compare as one
            // string.
            rows.add(item.caption + ": " + String.valueOf(item.text).replace('\n', ' '));
        }
        return rows;
    }
}
