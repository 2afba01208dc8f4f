/*
 * Robolectric test of the sleep timer. It plays a song from the home grid, opens the timing screen
 * from settings, and picks rows in its list. Each pick leaves its task in the static
 * TimeService.task. The test runs that task by hand to stand for the time running out, and uses
 * cancel() returning false to show a task was already cancelled or had run. The "time" preference
 * must be cleared both when a timer fires and when it is turned off.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.testing.HostTest;
import com.garteren.tool.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TimerTask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sleep timer: SettingAc -> TimingClosureAc, whose choices start TimeService. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest extends HostTest {

    @Before
    public void start() throws Exception {
        // Every source reports ten minutes, so the song keeps playing unless the timer pauses it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @Test
    public void aTimeChoicePausesTheMusicWhenItRunsOutAndANewChoiceOr不开启CancelsTheOneBefore() throws Exception {
        Activity main = host.start(MainAc.class, new Intent());
        // Child 3 of the recommended grid is the song played. The player it opens is then finished
        // to get back.
        View song = ((GridView) main.findViewById(R.id.fgv)).getChildAt(3);
        song.performClick();
        host.follow();
        host.top().finish();
        host.start(SettingAc.class, new Intent());
        Activity timing = host.tap(R.id.ll_close);
        assertTrue(timing instanceof TimingClosureAc);

        choose(timing, 0);
        assertFalse("the greeting switch is left as it was", SharedPreferencesHelper.getBoolean("isVoice"));
        TimerTask first = TimeService.task;
        choose(timing, 1);
        // Choosing row 1 must have cancelled row 0's task already, so cancelling it again returns
        // false.
        assertFalse("the first choice is off", first.cancel());
        // Running the task directly stands for the chosen time passing, and follow lets the pause
        // reach the player.
        TimeService.task.run(); // twenty minutes later
        host.follow();
        assertFalse(MusicPlayer.isPlaying());
        assertNull(SharedPreferencesHelper.getString("time"));
        // The fired task is not left scheduled to run again: a task still waiting to run would
        // return true here.
        assertFalse("it does not come back a day later", TimeService.task.cancel());

        // running out while the music is already paused leaves it paused
        choose(timing, 2);
        TimeService.task.run();
        host.follow();
        assertFalse(MusicPlayer.isPlaying());

        // base_ib_right opens the player, and iv_play resumes playback so that the next timer has
        // music to leave running.
        host.tap(R.id.base_ib_right);
        assertTrue(host.top() instanceof PlayAc);
        host.tap(R.id.iv_play);
        assertTrue(MusicPlayer.isPlaying());
        host.top().finish();
        host.follow();
        choose(timing, 3);
        TimerTask chosen = TimeService.task;
        // ll_no_open is the 不开启 choice. It must cancel the pending task and clear "time" while the
        // music keeps playing.
        host.tap(R.id.ll_no_open);
        assertFalse(chosen.cancel());
        assertNull(SharedPreferencesHelper.getString("time"));
        assertTrue(MusicPlayer.isPlaying());
    }

    /**
     * Clicks a row with no view, using the row number as both position and id, then follows the
     * app.
     */
    private void choose(Activity timing, int row) throws Exception {
        ListView times = timing.findViewById(R.id.lv_msg);
        times.performItemClick(null, row, row);
        host.follow();
    }
}
