/*
 * Tests the launch path and MainAc's tabs. A first launch passes through GuideAc to MainAc with
 * home songs loaded, a later launch goes through StartAc to MainAc, and each bottom tab shows its
 * own view.
 */
package com.bm.gulubala;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.bm.testing.HostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostTest {

    @Test
    public void firstStartGoesThroughTheGuideToTheHomeTabWithSongsAndLaterStartsGoStraightToMain() throws Exception {
        Activity top = host.launch();
        assertTrue(top instanceof GuideAc);
        ViewPager pager = top.findViewById(R.id.vp_guide);
        // img_start is on the guide's last page, so the pager is moved there and the host pumped
        // first.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        host.pump();
        top = host.tap(R.id.img_start);
        assertTrue(top instanceof MainAc);
        GridView songs = top.findViewById(R.id.fgv);
        // The grid's adapter is wrapped, so the count is read from the inner adapter.
        assertTrue(((WrapperListAdapter) songs.getAdapter()).getWrappedAdapter().getCount() > 0);

        host.leave();
        // This is the number of screens opened so far; the next two recorded must be StartAc and
        // MainAc, with no guide between them.
        int opened = host.screens.size();
        top = host.launch();
        assertTrue(top instanceof MainAc);
        assertEquals(StartAc.class, host.screens.get(opened).getClass());
        assertEquals(MainAc.class, host.screens.get(opened + 1).getClass());
    }

    @Test
    public void mainAcsThreeTabsOpen() throws Exception {
        MainAc main = host.start(MainAc.class, new Intent());
        host.tap(R.id.messageLayout);
        ListView charts = main.findViewById(R.id.lv_ranking);
        // The chart tab, messageLayout, lists five charts; switching to findLayout hides it.
        assertEquals(5, charts.getAdapter().getCount());
        assertTrue(charts.isShown());
        host.tap(R.id.findLayout);
        assertTrue(main.findViewById(R.id.sc_view).isShown());
        assertFalse(charts.isShown());
        host.tap(R.id.indexLayout);
        assertTrue(main.findViewById(R.id.vp_index).isShown());
    }
}
