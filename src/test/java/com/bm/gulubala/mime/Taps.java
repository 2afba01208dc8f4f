package com.bm.gulubala.mime;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.stub.host.Host;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Test side: what a user taps in lists and dialogs, then the app is followed. */
final class Taps {

    /** Taps the row at that list position. */
    static void row(Host host, ListView list, int position) throws Exception {
        // performItemClick gets the row view, the position and the adapter id, as a real tap
        // would. The child index is offset by the first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // follow runs what the tap set off, so the caller's next assertion sees its result.
        host.follow();
    }

    /** Taps the view with that id inside the row at that list position. */
    static void inRow(Host host, ListView list, int position, int id) throws Exception {
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
        host.follow();
    }

    /** Taps the view with that id in the dialog shown last. */
    static void inDialog(Host host, int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.follow();
    }

    /** The text of the view with that id in each row shown. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Only rows laid out now are read. Rows without a view of that id are skipped, not added
        // as empty text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The user leaves the screen on top (its back button). */
    static void back(Host host) throws Exception {
        // finish() closes the screen without going through the activity's back-key handling.
        host.top().finish();
        host.follow();
    }

    /** Every song plays for ten minutes; the sources the player opens are kept in order. */
    static List<DataSource> longSongs() {
        List<DataSource> opened = new ArrayList<>();
        // The provider is static in ShadowMediaPlayer and replaces whichever one was set before
        // it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            opened.add(ds);
            // 600000 ms is ten minutes; the second argument is no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        return opened;
    }
}
