package com.bm.gulubala.mime;

import android.content.Intent;
import android.database.Cursor;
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
import com.bm.stub.host.Host;
import com.bm.stub.server.StandInServer;
import com.bm.testing.Login;
import com.bm.testing.Net;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Play history and my songs (MyWorkOneAc), reached from the mine and home tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    private Host host;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = Net.start();
        host = new Host();
        Taps.longSongs();
    }

    @After
    public void stop() {
        host.close();
        Net.stop();
    }

    /** The singer's "我的歌曲" from the mine tab; its list view. */
    private ListView mySongs() throws Exception {
        Login.singer(host);
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        return host.tap(R.id.ll_s).findViewById(R.id.list_ranking);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<String> queue() {
        List<String> ids = new ArrayList<>();
        for (SongEntity s : PlaylistsManager.getInstance(host.app).getMusicInfos(MusicPlayer.QUEUE)) ids.add(s.songId);
        return ids;
    }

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
        assertSame(page, host.top());
        Taps.row(host, list, 2);
        assertTrue(host.top() instanceof PlayAc);
        assertTrue(MusicPlayer.isCurrentSong("112"));

        Taps.back(host);
        host.tap(R.id.ll_playAll);
        assertTrue(host.top() instanceof PlayAc);
        assertEquals(Arrays.asList("112", "103", "102", "101"), queue());
    }

    @Test
    public void recommendedSongsFromTheHomeTabAreTheServersAndPlay() throws Exception {
        MainAc main = host.start(MainAc.class, new Intent());
        main.findViewById(R.id.rea_all3).performClick();
        MyWorkOneAc page = (MyWorkOneAc) host.follow();
        ListView list = page.findViewById(R.id.list_ranking);
        int recommended = 0;
        for (com.google.gson.JsonObject song : server.store.where("songs", "checkCategoryId", "2")) {
            if (song.getAsJsonArray("recommend").size() > 0) recommended++;
        }
        assertEquals("(共" + recommended + "首)", text(page, R.id.tv_count));

        String first = Taps.texts(list, R.id.tv_songName).get(0);
        Taps.row(host, list, 1);
        assertTrue(host.top() instanceof PlayAc);
        assertEquals(first, MusicPlayer.getTrackName());
    }
}
