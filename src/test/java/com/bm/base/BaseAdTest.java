/*
 * Checks that TimeAdapter shows the caller's list, ticks only the row whose position was set with
 * setId, and sees items the caller adds later.
 */
package com.bm.base;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.base.adapter.TimeAdapter;
import com.bm.gulubala.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseAdTest {

    @Test
    public void rowsFollowTheCallersOwnList() {
        List<String> times = new ArrayList<>(Arrays.asList("10分钟", "20分钟"));
        TimeAdapter adapter = new TimeAdapter(RuntimeEnvironment.getApplication(), times);
        ListView lv = new ListView(RuntimeEnvironment.getApplication());
        // Position 1 becomes the selected row, so its img_select shows while the other rows hide
        // it.
        adapter.setId(1);

        View row = adapter.getView(1, null, lv);
        assertEquals("20分钟", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_select).getVisibility());
        // 复用的行换成别的数据，勾号跟着去掉
        row = adapter.getView(0, row, lv);
        assertEquals("10分钟", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.img_select).getVisibility());

        // The adapter reads the list it was given, not a copy: adding here and notifying makes the
        // count 3 and item 2 the new entry.
        times.add("30分钟");
        adapter.notifyDataSetChanged();
        assertEquals(3, adapter.getCount());
        assertEquals("30分钟", adapter.getItem(2));
    }
}
