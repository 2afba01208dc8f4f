/*
 * Robolectric tests that BaseActivity subclasses react to the app's player broadcasts. A buffer
 * broadcast moves PlayAc's seek bar secondary progress only while the screen is resumed, and track
 * and play-state broadcasts reach the overridable callbacks in the order they were sent.
 */
package com.bm.base;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.testing.Net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** 像 MediaService 那样发广播 */
    private static void send(BaseActivity ac, Intent intent) {
        // Restricting the intent to the app's package keeps it inside the app, and idling the main
        // looper runs the receivers before the caller asserts.
        ac.sendBroadcast(intent.setPackage(ac.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bufferBroadcastMovesThePlayersSeekBarOnlyWhileShown() throws Exception {
        Net.start();
        // Net is stopped in finally so that a failed assertion does not leave it running for later
        // tests.
        try {
            ActivityController<PlayAc> controller = Robolectric.buildActivity(PlayAc.class).setup();
            PlayAc ac = controller.get();
            SeekBar seek = ac.findViewById(R.id.play_seek);

            send(ac, new Intent("com.bm.gulubala.buffer").putExtra("progress", 42));
            assertEquals(42, seek.getSecondaryProgress());
            // Once the screen is paused, the progress-100 broadcast is ignored and the seek bar
            // stays at 42.
            controller.pause();
            send(ac, new Intent("com.bm.gulubala.buffer").putExtra("progress", 100));
            assertEquals(42, seek.getSecondaryProgress());
        } finally {
            Net.stop();
        }
    }

    /**
     * Records each callback with its arguments, so the test can check which callbacks ran and in
     * what order.
     */
    public static class PlayingAc extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void updateTrackInfo(String id, String track, String artist, String albumPath, boolean isPlaying) {
            calls.add("track " + id + " " + track + " " + artist + " " + albumPath + " " + isPlaying);
        }

        @Override
        public void updatePlayState() {
            calls.add("state");
        }
    }

    @Test
    public void trackAndPlayStateBroadcastsReachTheirCallbacks() {
        PlayingAc ac = Robolectric.buildActivity(PlayingAc.class).setup().get();

        send(ac, new Intent("com.bm.gulubala.metachanged").putExtra("id", "7").putExtra("track", "晴天")
                .putExtra("artist", "周杰伦").putExtra("isPlaying", true));
        send(ac, new Intent("com.bm.gulubala.playstatechanged").putExtra("isPlaying", false));

        // albumPath was never put in the intent, so it reaches updateTrackInfo as null.
        assertEquals("[track 7 晴天 周杰伦 null true, state]", ac.calls.toString());
    }
}
