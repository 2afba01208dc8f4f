/*
 * Builds a BGARefreshLayout around a 40-row ListView in a bare activity, with a delegate that
 * counts refreshes and loads. It drives the layout with synthetic drags and re-lays it out at
 * 480x800 after every step, since no frames run between events. It checks five cases in order: a
 * short pull snaps back, and a long pull refreshes and changes the header text. Dragging up
 * mid-list loads nothing, and at the list's end a pull down does not refresh. Dragging up at the
 * end loads more and shows the footer until endLoadingMore.
 */
package com.garteren.widget.refresh;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.gulubala.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BGARefreshLayoutTest {

    /**
     * Written only by the delegate below, and compared after each drag.
     */
    private int refreshes, loads;

    /** A list in the layout, set up as the screens do: pull down refreshes, dragging up at the end loads more. */
    @Test
    public void pullDownRefreshesAndDragUpAtTheEndLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BGARefreshLayout layout = new BGARefreshLayout(activity, null);
        ListView list = new ListView(activity);
        String[] rows = new String[40];
        for (int i = 0; i < rows.length; i++) rows[i] = "row " + i;
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // -1 is MATCH_PARENT in both directions, so the list fills the layout.
        layout.addView(list, new LinearLayout.LayoutParams(-1, -1));
        // Built in code, the layout is never inflated and the framework never calls this, so it
        // runs by hand once the list is added.
        layout.onFinishInflate(); // as after inflating <BGARefreshLayout><ListView/></BGARefreshLayout>
        activity.setContentView(layout);

        layout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                refreshes++;
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loads++;
                return true;
            }
        });
        layout.setIsShowLoadingMoreView(true);
        layout.setPullDownRefreshEnable(true);
        BGANormalRefreshViewHolder holder = new BGANormalRefreshViewHolder(activity, true);
        layout.setRefreshViewHolder(holder);
        // Once the view holder is set, the header is the first child and the footer the last.
        View header = layout.getChildAt(0);
        View footer = layout.getChildAt(layout.getChildCount() - 1);
        TextView headerText = (TextView) header.findViewById(R.id.refresh_header_text);
        // A first pass gives the header its height, so the hidden-header check below compares real
        // numbers.
        layout(layout);

        // a short pull is not enough: the header goes back, nothing refreshes
        drag(layout, 100, 120);
        layout(layout);
        assertEquals(0, refreshes);
        // The header is fully hidden again: its top sits exactly its own height above the layout.
        assertEquals(header.getHeight(), -header.getTop());

        // A 300 px pull, against the 20 px one above that refreshed nothing.
        drag(layout, 100, 400);
        assertEquals(1, refreshes);
        assertEquals("正在刷新", headerText.getText().toString());
        layout.endRefreshing();
        assertEquals("下拉刷新", headerText.getText().toString());

        // dragging up while the list can still scroll down loads nothing
        drag(layout, 400, 300);
        assertEquals(0, loads);

        // The selection takes effect only on layout, so the list is re-laid out to really sit at
        // its end.
        list.setSelection(rows.length - 1);
        layout(layout);
        // at the end: a pull down scrolls the list back, it does not refresh
        drag(layout, 100, 400);
        assertEquals(1, refreshes);

        // The pull above scrolled the list back, so it is moved to the end again before dragging
        // up.
        list.setSelection(rows.length - 1);
        layout(layout);
        drag(layout, 400, 300);
        assertEquals(1, loads);
        // The footer shows while loading, and endLoadingMore hides it with GONE.
        assertEquals(View.VISIBLE, footer.getVisibility());
        layout.endLoadingMore();
        assertEquals(View.GONE, footer.getVisibility());
    }

    /**
     * Measures exactly 480x800 and lays out at the origin, standing in for the frame pass a device
     * would run.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /**
     * Sends DOWN at fromY, five evenly spaced MOVEs with a layout after each, then UP, all at x
     * 100 and 10 ms apart; 100 to 400 passes 160, 220, 280, 340 and 400.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
            layout(v);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
        layout(v);
    }
}
