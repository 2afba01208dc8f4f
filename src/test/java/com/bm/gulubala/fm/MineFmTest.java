/*
 * Robolectric tests of the mine tab's counters and its once-a-day sign-in, run through the host
 * helper against the seeded server. Each test opens MainAc, switches to the mine tab, logs in as
 * the singer account and then reads the counters as text. The sign-in test checks the coin count
 * both on screen and in the server's user record.
 */
package com.bm.gulubala.fm;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bm.entity.SongEntity;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.music.download.Down;
import com.bm.music.download.DownloadManager;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Net;
import com.bm.testing.Toasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MineFmTest extends HostTest {

    /**
     * Returns the main activity rather than the tab, because the tab's views live inside it and
     * the tests keep reading them after later taps.
     */
    private Activity mineTab() throws Exception {
        Activity main = host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        return main;
    }

    /**
     * Joins the texts of the given TextViews with single spaces, in the order the ids are passed;
     * for example, views showing "1" and "3" give "1 3", and no ids give an empty string.
     */
    private static String shown(Activity main, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) main.findViewById(id)).getText());
        return s.toString();
    }

    @Test
    public void theCountsOfFollowsFansCoinsSongsDownloadsAndLists() throws Exception {
        SongEntity song = new SongEntity();
        song.songId = "101";
        // Records one download for song 101 before the tab opens, so the download counter has
        // something to count.
        Down.downLoadInfo(host.app, song, 0);
        // The download finishes asynchronously, so the test waits until the database holds exactly
        // one completed task.
        Net.until(() -> DownloadManager.getInstance(host.app).loadDownloadCompletedTaskFromDB().size() == 1);
        Activity main = mineTab();
        // Logging in only after the tab is showing means the counts asserted below must be the
        // ones shown once the log-in has happened.
        Login.singer(host);
        // 林夕 in the seed: follows 1, 3 fans, 20 coins, 5 songs; lists: 古风精选 and 我喜欢的音乐 of her own, 通勤路上 collected
        assertEquals("1 3 20 5 1 3", shown(main, R.id.tv_gz_num, R.id.tv_fs_num, R.id.tv_jf_num, R.id.tv_msong_num,
                R.id.tv_down_num, R.id.tv_sing_num));
    }

    @Test
    public void dailySignInAddsCoinsOnceADay() throws Exception {
        Activity main = mineTab();
        Login.singer(host);
        // The first sign-in of the day adds 5 to the seeded 20 coins, giving 25.
        main.findViewById(R.id.tv_sign).performClick();
        host.follow();
        assertEquals("签到成功,积分+5", Toasts.last());
        assertEquals("25", shown(main, R.id.tv_jf_num));

        // Leaving and reopening on the same day, a second tap must change nothing, and the
        // server's userCoin for user 1 must also stay at 25.
        host.leave();
        main = mineTab();
        main.findViewById(R.id.tv_sign).performClick();
        host.follow();
        assertEquals("25", shown(main, R.id.tv_jf_num));
        assertEquals("25", server.store.user("1").get("userCoin").getAsString());
    }
}
