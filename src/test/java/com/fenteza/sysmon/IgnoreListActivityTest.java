/*
 * Robolectric tests of the ignore-list screen, each opened from MainActivity's menu after Maps is
 * added to the stored list. Tapping a row removes it, remove-all asks before clearing, and back
 * closes the screen.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenteza.sysmon.model.ProcessLabel;
import com.fenteza.sysmon.util.IgnoreList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class IgnoreListActivityTest {
    private IgnoreListActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        HostState.setUp();
        MainActivity main = HostState.launch();
        // Maps is added after launch, which has already written the default ignore list, so the
        // screen shows Maps alongside the defaults.
        IgnoreList.addIgnored(main, "com.example.maps");
        shadowOf(main).clickMenuItem(2);
        // The activity is built from the intent MainActivity started, not from a fresh one.
        screen = Robolectric.buildActivity(IgnoreListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = screen.findViewById(R.id.ignorelist_listView);
    }

    @Test
    public void listsIgnoredPackagesAndATapRemovesOne() {
        int maps = position("com.example.maps");
        // The child index equals the adapter position only because the list is not scrolled.
        assertEquals("Maps", ((TextView) list.getChildAt(maps).findViewById(R.id.text_ignorelist_label)).getText().toString());
        int count = list.getAdapter().getCount();
        // Both the position and the id are passed as the adapter position.
        list.performItemClick(list.getChildAt(maps), maps, maps);
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals(-1, position("com.example.maps"));
        // The removal must reach the stored preferences, not only the adapter.
        assertFalse(stored().contains("com.example.maps"));
    }

    @Test
    public void removeAllAsksThenEmptiesTheListOnlyOnYes() {
        int count = list.getAdapter().getCount();
        // No comes first; after the looper runs, both the list and the store must be unchanged.
        screen.findViewById(R.id.ignorelist_remove_all_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, list.getAdapter().getCount());
        assertEquals(count, stored().getAll().size());

        screen.findViewById(R.id.ignorelist_remove_all_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes must empty both the adapter and the stored preferences.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(stored().getAll().isEmpty());
    }

    @Test
    public void backClosesTheScreen() {
        screen.findViewById(R.id.ignorelist_back_button).performClick();
        assertTrue(screen.isFinishing());
        // Back leaves the stored list alone, so the app's own default entry is still there.
        assertTrue(stored().contains(screen.getPackageName()));
    }

    private android.content.SharedPreferences stored() {
        return screen.getSharedPreferences("ignore_list_tasks", 0);
    }

    private int position(String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Linear search by package name; -1 means the package is not listed.
            if (pkg.equals(((ProcessLabel) list.getAdapter().getItem(i)).packageName)) return i;
        }
        return -1;
    }
}
