package com.bm.base;

import android.content.Intent;
import android.os.Looper;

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

    public static class PlayingAc extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void updateTrackInfo(String id, String track, String artist, String albumPath, boolean isPlaying) {
            calls.add("track " + id + " " + track + " " + artist + " " + albumPath + " " + isPlaying);
        }

        @Override
        public void updateBuffer(int progress) {
            calls.add("buffer " + progress);
        }

        @Override
        public void updatePlayState() {
            calls.add("state");
        }
    }

    /** 像 MediaService 那样发广播 */
    private static void send(PlayingAc ac, Intent intent) {
        ac.sendBroadcast(intent.setPackage(ac.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playbackBroadcastsReachTheCallbacksOnlyWhileShown() {
        ActivityController<PlayingAc> controller = Robolectric.buildActivity(PlayingAc.class).setup();
        PlayingAc ac = controller.get();

        send(ac, new Intent("com.bm.gulubala.metachanged").putExtra("id", "7").putExtra("track", "晴天")
                .putExtra("artist", "周杰伦").putExtra("isPlaying", true));
        send(ac, new Intent("com.bm.gulubala.buffer").putExtra("progress", 42));
        send(ac, new Intent("com.bm.gulubala.playstatechanged").putExtra("isPlaying", false));
        controller.pause();
        send(ac, new Intent("com.bm.gulubala.buffer").putExtra("progress", 100));

        assertEquals("[track 7 晴天 周杰伦 null true, buffer 42, state]", ac.calls.toString());
    }
}
