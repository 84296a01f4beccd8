/*
 * Robolectric test of MainActivity's ad area. On launch the ad views are visible and the pager
 * keeps a bottom margin; after the close button they are all hidden and the margin is zero.
 */
package com.fenteza.sysmon;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adAreaShowsOnceTheAdArrivesAndItsCloseButtonHidesIt() throws Exception {
        HostState.setUp();
        MainActivity activity = HostState.launch();
        int[] adViews = {R.id.adView, R.id.adView_Layout, R.id.close_btn_Layout, R.id.CloseAds_button};
        for (int id : adViews) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // While ads show, the pages pager must sit 70 above the bottom.
        assertEquals(70, bottomMargin(activity));

        activity.findViewById(R.id.CloseAds_button).performClick();
        // settle idles the looper and draws frames, so work posted by the click has run before the
        // checks.
        HostState.settle(activity);
        for (int id : adViews) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(0, bottomMargin(activity));
    }

    private static int bottomMargin(MainActivity activity) {
        View pages = activity.findViewById(R.id.screens_pager_layout);
        // The cast assumes the pager's parent gives it margin params; otherwise it throws
        // ClassCastException.
        return ((ViewGroup.MarginLayoutParams) pages.getLayoutParams()).bottomMargin;
    }
}
