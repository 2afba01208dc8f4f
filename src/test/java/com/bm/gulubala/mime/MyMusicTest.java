/*
 * Tests cover the screens built on MyWorkOneAc: the singer's own songs, the local play history
 * kept in SQLSong, and the recommended songs from the home tab. One more test covers the upgrade
 * of an old local database. Taps helpers drive the UI, queue() reads the play queue from
 * PlaylistsManager and historyRows() counts history rows straight from SQLite. The assertions
 * therefore check both what a screen shows and what was stored. historyAfterTwoWorksPlayed builds
 * the same two-song history for the two history tests.
 */
package com.bm.gulubala.mime;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.entity.SongEntity;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.ranking.SongOperationAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.music.provider.PlaylistsManager;
import com.bm.testing.HostTest;
import com.bm.testing.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Play history and my songs (MyWorkOneAc), reached from the mine and home tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest extends HostTest {

    @Before
    public void start() throws Exception {
        Taps.longSongs();
    }

    /** The singer's "我的歌曲" from the mine tab; its list view. */
    private ListView mySongs() throws Exception {
        Login.singer(host);
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        // ll_s on the mine tab opens the singer's songs; the list is read from the screen that tap
        // returns.
        return host.tap(R.id.ll_s).findViewById(R.id.list_ranking);
    }

    /** Plays 风起时 and 落花辞 from the singer's "我的歌曲", then opens the play history from the mine tab. */
    private MyWorkOneAc historyAfterTwoWorksPlayed() throws Exception {
        // Taps.row counts rows from 1 here, so rows 2 and 3 are the second and third works, the
        // first two that can be played.
        ListView works = mySongs();
        Taps.row(host, works, 2);
        Taps.back(host);
        Taps.row(host, works, 3);
        Taps.back(host);
        // The first back closes the player; the second leaves the song list for the mine tab,
        // where ll_b opens the history.
        Taps.back(host);
        return (MyWorkOneAc) host.tap(R.id.ll_b);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Song ids in queue order, read from the stored QUEUE playlist rather than from the screen.
     */
    private List<String> queue() {
        List<String> ids = new ArrayList<>();
        for (SongEntity s : PlaylistsManager.getInstance(host.app).getMusicInfos(MusicPlayer.QUEUE)) ids.add(s.songId);
        return ids;
    }

    /**
     * count(distinct id) counts a song stored twice for the user once; the finally block closes
     * the cursor even if reading fails.
     */
    private int historyRows(String userId) {
        Cursor c = MyDatabaseHelper.getDBInstance(host.app).getReadableDatabase()
                .rawQuery("select count(distinct id) from SQLSong where userid=?", new String[]{userId});
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void mySongsListEveryWorkButPlayOnlyThePublishedOnes() throws Exception {
        ListView list = mySongs();
        MyWorkOneAc page = (MyWorkOneAc) host.top();
        assertEquals(Arrays.asList("归雁", "风起时", "落花辞", "青石巷", "长安忆"), Taps.texts(list, R.id.tv_songName));
        assertEquals("(共5首)", text(page, R.id.tv_count));

        Taps.row(host, list, 1); // 归雁 is still in review
        // Tapping a work still in review keeps the same page on top instead of opening the player.
        assertSame(page, host.top());
        Taps.row(host, list, 2);
        assertTrue(host.top() instanceof PlayAc);
        assertTrue(MusicPlayer.isCurrentSong("112"));

        Taps.back(host);
        // Play all queues only the four playable works, in list order, leaving out the one in
        // review.
        host.tap(R.id.ll_playAll);
        assertTrue(host.top() instanceof PlayAc);
        assertEquals(Arrays.asList("112", "103", "102", "101"), queue());
    }

    @Test
    public void theHistoryListsWhatWasPlayedPlaysItAndDeletesFromIt() throws Exception {
        MyWorkOneAc history = historyAfterTwoWorksPlayed();
        ListView list = history.findViewById(R.id.list_ranking);
        // Compared as sets because this test does not fix the order; the next test checks the
        // order.
        assertEquals(new HashSet<>(Arrays.asList("风起时", "落花辞")), new HashSet<>(Taps.texts(list, R.id.tv_songName)));
        assertEquals("(共2首)", text(history, R.id.tv_count));
        host.tap(R.id.ll_playAll);
        assertTrue(host.top() instanceof PlayAc);
        assertEquals(new HashSet<>(Arrays.asList("112", "103")), new HashSet<>(queue()));
        Taps.back(host);

        // 批量：选一首删掉
        SongOperationAc batch = (SongOperationAc) host.tap(R.id.img_more);
        // Selects the first song on the batch screen; tv_del and then tv_1 in the confirm dialog
        // delete it.
        Taps.row(host, batch.findViewById(R.id.list_song), 0);
        host.tap(R.id.tv_del);
        Taps.inDialog(host, R.id.tv_1);
        Taps.back(host);
        // Both the list and user 1's SQLSong rows drop from 2 to 1.
        assertEquals(1, Taps.texts(list, R.id.tv_songName).size());
        assertEquals(1, historyRows("1"));

        // 更多 → 删除 the last one
        Taps.inRow(host, list, 1, R.id.img_more);
        Taps.inDialog(host, R.id.tv_del);
        assertEquals(0, historyRows("1"));
        // With no rows left the list is hidden and the empty-state view is shown instead.
        assertEquals(View.GONE, history.findViewById(R.id.refreshloadmore).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_not_msg).getVisibility());
    }

    @Test
    public void theSongPlayingHeadsTheHistoryEachSongOnceAndClearingEmptiesIt() throws Exception {
        MyWorkOneAc history = historyAfterTwoWorksPlayed();
        ListView list = history.findViewById(R.id.list_ranking);
        // The song played last comes first, so the second work played heads the list.
        assertEquals(Arrays.asList("落花辞", "风起时"), Taps.texts(list, R.id.tv_songName));
        // Replaying the older song moves it to the top without adding a second row, so the count
        // stays at 2.
        Taps.row(host, list, 2);
        Taps.back(host);
        assertEquals(Arrays.asList("风起时", "落花辞"), Taps.texts(list, R.id.tv_songName));
        assertEquals("(共2首)", text(history, R.id.tv_count));

        // ll_clearData confirmed with tv_1 removes every history row for user 1.
        host.tap(R.id.ll_clearData);
        Taps.inDialog(host, R.id.tv_1);
        assertEquals(0, historyRows("1"));
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_not_msg).getVisibility());
    }

    @Test
    public void recommendedSongsFromTheHomeTabAreTheServersAndPlay() throws Exception {
        MainAc main = host.start(MainAc.class, new Intent());
        main.findViewById(R.id.rea_all3).performClick();
        MyWorkOneAc page = (MyWorkOneAc) host.follow();
        ListView list = page.findViewById(R.id.list_ranking);
        // The expected count is worked out from the store: category 2 songs with at least one
        // recommend entry. The test therefore follows the store's data instead of a fixed number.
        int recommended = 0;
        for (com.google.gson.JsonObject song : server.store.where("songs", "checkCategoryId", "2")) {
            if (song.getAsJsonArray("recommend").size() > 0) recommended++;
        }
        assertEquals("(共" + recommended + "首)", text(page, R.id.tv_count));

        // The first title is read before tapping row 1, which is the same song because Taps.row
        // counts from 1.
        String first = Taps.texts(list, R.id.tv_songName).get(0);
        Taps.row(host, list, 1);
        assertTrue(host.top() instanceof PlayAc);
        assertEquals(first, MusicPlayer.getTrackName());
    }

    /** A database a release at version 2 left: SQLSong without its uploader, no message or private-message table. */
    @Test
    public void anOlderDatabaseGetsEveryLaterStepOfTheUpgrade() {
        // Builds a version 2 database file by hand: SQLSong has no uploader column, and neither
        // message_info nor private_message exists.
        File file = host.app.getDatabasePath("old.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table SQLSong (id integer, singname text, singer text, userid integer, songFileLink text, downloadChecked integer, totalSize integer)");
        old.setVersion(2);
        old.close();

        // Opening at version 6 upgrades the file from version 2. The three inserts then throw an
        // SQLiteException unless the uploader column and both tables were added, which is this
        // test's only check.
        SQLiteDatabase db = new MyDatabaseHelper(host.app, "old.db", null, 6).getWritableDatabase();
        db.execSQL("insert into SQLSong (id, uploader) values (?, ?)", new Object[]{101, "林夕"});
        db.execSQL("insert into message_info (systemNewsId) values (?)", new Object[]{401});
        db.execSQL("insert into private_message (messageId) values (?)", new Object[]{1});
        db.close();
    }
}
