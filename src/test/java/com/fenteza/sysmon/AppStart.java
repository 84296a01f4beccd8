/*
 * Manual launcher built on the test harness. main runs this class through JUnitCore, so
 * Robolectric's runner and native graphics mode still apply, and the single test drives the real
 * MainActivity on HostState's phone. Failures are printed and become the exit status.
 */
package com.fenteza.sysmon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenteza.sysmon.model.InfoItem;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app for a person: `mvn -q test-compile exec:java`. Launches MainActivity as the launcher
 * would on a phone holding HostState, shows each of the three pages, prints what they show and
 * writes a PNG of each to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only when every test passed, otherwise 1, so scripts can check the
        // run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HostState.setUp();
        MainActivity activity = HostState.launch();
        // Tab buttons in page order; index 0 becomes page 1 in the output and in the file names.
        int[] tabs = {R.id.switch_tab_1, R.id.switch_tab_2, R.id.switch_tab_3};
        for (int page = 0; page < tabs.length; page++) {
            activity.findViewById(tabs[page]).performClick();
            HostState.settle(activity);
            // The decor view is the whole window, so the printed text and the screenshots include
            // the title bar as well as the page.
            View window = activity.getWindow().getDecorView();
            System.out.println("=== page " + (page + 1));
            printTexts(window);
            // Only the third page holds the system info list. Its adapter is read directly, so
            // groups that are collapsed on screen are listed too.
            if (page == 2) {
                System.out.println("=== every system info group, as it expands");
                ExpandableListAdapter info = ((ExpandableListView) activity.findViewById(R.id.sysinfo_List)).getExpandableListAdapter();
                for (int group = 0; group < info.getGroupCount(); group++) {
                    System.out.println("  [" + info.getGroup(group) + "]");
                    for (int row = 0; row < info.getChildrenCount(group); row++) {
                        InfoItem item = (InfoItem) info.getChild(group, row);
                        // Newlines become spaces so each item prints on one line; String.valueOf
                        // turns a null text into "null".
                        System.out.println("    " + item.caption + ": " + String.valueOf(item.text).replace('\n', ' '));
                    }
                }
            }
            // The screenshot is the window drawn into an ARGB bitmap. The target/ directory must
            // already exist, or opening the stream throws.
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/app-start-page" + (page + 1) + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("PNGs written: target/app-start-page1.png .. page3.png");
    }

    static void printTexts(View view) {
        // Hidden views and views with no on-screen area are skipped along with their children, so
        // pager pages that are off screen print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
