/*
 * Robolectric tests for the package tab of MainActivity. They check that installed apps are listed
 * by label, that the list can be filtered and searched again, that each row's button panel opens
 * and closes and its buttons start activities, and that leaving the tab empties the cache. Rows
 * are read directly from the ListView's children after every action, and HostState.settle runs
 * each action's pending work before any view is checked.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenteza.sysmon.model.AppEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tall screen lets every row be laid out, since getChildAt only returns rows that are on
 * screen. It also keeps child indexes equal to adapter positions because the list is never
 * scrolled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PackageListTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        HostState.setUp();
        activity = HostState.launch();
        // Tab 2 is the package list, and settling lets it load before the ListView is looked up.
        activity.findViewById(R.id.switch_tab_2).performClick();
        HostState.settle(activity);
        list = activity.findViewById(R.id.pkg_list);
    }

    @Test
    public void listsInstalledAppsByLabelWithTheirPackage() {
        // Rows are sorted by label, so index 2 below is Maps.
        assertEquals(Arrays.asList("Clock", "Mail", "Maps", "Notes", "System Monitor"), labels());
        View maps = list.getChildAt(2);
        assertEquals("com.example.maps", ((TextView) maps.findViewById(R.id.text_pkg_name)).getText().toString());
        // Each row's button panel starts closed.
        assertEquals(View.GONE, maps.findViewById(R.id.pkg_buttons_layout).getVisibility());
    }

    @Test
    public void filterKeepsAppsWhoseLabelOrPackageHasTheText() throws Exception {
        // Matching ignores case. "MA" hits the labels Mail and Maps, while "fenteza" matches only
        // a package name.
        type("MA");
        assertEquals(Arrays.asList("Mail", "Maps"), labels());
        type("fenteza");
        assertEquals(Collections.singletonList("System Monitor"), labels());
        type("nothing like it");
        assertTrue(labels().isEmpty());
        // An empty filter brings back all five apps.
        type("");
        assertEquals(5, labels().size());
    }

    @Test
    public void searchListsAgainWithTheFilter() throws Exception {
        type("ma");
        // Mars is installed after the list was loaded, so it appears only once search reloads the
        // list, and the "ma" filter still applies to the reloaded list.
        PackageInfo mars = new PackageInfo();
        mars.packageName = "com.example.mars";
        mars.applicationInfo = new ApplicationInfo();
        mars.applicationInfo.packageName = mars.packageName;
        mars.applicationInfo.nonLocalizedLabel = "Mars";
        shadowOf(activity.getPackageManager()).installPackage(mars);
        activity.findViewById(R.id.search_button).performClick();
        HostState.settle(activity);
        assertEquals(Arrays.asList("Mail", "Maps", "Mars"), labels());
    }

    @Test
    public void arrowAndIconOpenAndCloseTheRowPanel() throws Exception {
        // Row 1 is Mail. Clicking its arrow opens the panel and switches the arrow to buttons_up.
        list.getChildAt(1).findViewById(R.id.pkg_panel_close).performClick();
        HostState.settle(activity);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.pkg_buttons_layout).getVisibility());
        assertEquals(R.drawable.buttons_up, shadowOf(list.getChildAt(1).findViewById(R.id.pkg_panel_close).getBackground()).getCreatedFromResId());
        // Clicking the icon area closes the same panel again.
        list.getChildAt(1).findViewById(R.id.pkg_img_layout).performClick();
        HostState.settle(activity);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.pkg_buttons_layout).getVisibility());
    }

    @Test
    public void panelButtonsStartTheirScreens() throws Exception {
        Intent info = press(1, R.id.info_pkg_button);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());
        assertEquals("com.example.mail.Main", press(1, R.id.launch_pkg_button).getComponent().getClassName());
        Intent uninstall = press(1, R.id.delete_pkg_button);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mail", uninstall.getDataString());
        // The market button opens the market page for the row's package.
        assertEquals("market://details?id=com.example.mail", press(1, R.id.market_pkg_button).getDataString());
    }

    @Test
    public void launchWithoutALauncherScreenShowsAToast() throws Exception {
        // Row 3 is Notes, which has no launcher activity, so launching it only shows a toast.
        press(3, R.id.launch_pkg_button);
        assertEquals("Cannot launch application: [ Notes ]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingThePageClearsTheCache() throws Exception {
        // The file sits in a subfolder, so the check below also proves that nested files are
        // removed.
        File cached = new File(activity.getCacheDir(), "icons/mail.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // Switching to tab 3 leaves the package page, which empties the whole cache directory.
        activity.findViewById(R.id.switch_tab_3).performClick();
        HostState.settle(activity);
        assertFalse(cached.exists());
        assertEquals(0, activity.getCacheDir().list().length);
    }

    /**
     * Clicks a panel button in the given row and takes the next activity it started from the
     * queue, so each call sees only its own activity.
     */
    private Intent press(int row, int button) throws Exception {
        list.getChildAt(row).findViewById(button).performClick();
        HostState.settle(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Settling after setting the text lets the filter run before the rows are read.
     */
    private void type(String text) throws Exception {
        ((EditText) activity.findViewById(R.id.filter_txt)).setText(text);
        HostState.settle(activity);
    }

    /**
     * Reads the labels from the adapter rather than from the views, so every filtered entry is
     * counted even if its row has not been laid out.
     */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((AppEntry) list.getAdapter().getItem(i)).name);
        }
        return labels;
    }
}
