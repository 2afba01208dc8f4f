/*
 * Runs downloads end to end under Robolectric against the server that Net.start brings up,
 * checking three results: the file under external storage, its downfile_info row, and a completion
 * broadcast. setUp starts the server fresh, marks storage mounted and registers a receiver that
 * counts completions. Each test starts a download through Down, then uses Net.until to drive the
 * main looper until a counter or a task list changes. After that it reads back the database row
 * with rowOf and the DownloadManager task lists.
 */
package com.bm.music.download;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;

import com.bm.entity.SongEntity;
import com.bm.music.provider.MusicDB;
import com.bm.stub.server.StandInServer;
import com.bm.stub.server.Store;
import com.bm.testing.Net;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Down and DownloadManager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownTest {

    /**
     * The Robolectric application; the receiver, MusicDB and DownloadManager all take it as their
     * context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Raised by the receiver once per completion broadcast; JUnit makes a new instance per test,
     * so each test starts at 0.
     */
    private int completed;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
        // The download directory checked below lies under
        // Environment.getExternalStorageDirectory(), so storage is reported mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Counts each broadcast sent under this action, which the download code sends on
        // completion.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed++;
            }
        }, new IntentFilter("android.intent.action.DOWNBROADCAST"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        Net.stop();
    }

    /**
     * Adds a row holding only songId to the server's songs table, so a song that failed before can
     * be fetched on a retry.
     */
    private void serve(String id) {
        JsonObject row = new JsonObject();
        row.addProperty("songId", id);
        server.store.table("songs").add(row);
    }

    /**
     * Builds an entity that links straight to the server's file for that id, e.g. "502" links to
     * Store.BASE + "songs/502.wav".
     */
    private static SongEntity song(String id) {
        SongEntity s = new SongEntity();
        s.songId = id;
        s.songTitle = "夜曲" + id;
        s.songSinger = "周杰伦";
        s.downloadChecked = 1;
        s.setSongFileLink(Store.BASE + "songs/" + id + ".wav");
        return s;
    }

    /**
     * Returns "song_id,songMindes,status" for the song's row, or null when there is none; the
     * cursor is closed in finally even if a read throws.
     */
    private String rowOf(String id) {
        Cursor c = MusicDB.getInstance(app).getReadableDatabase().rawQuery(
                "select song_id, songMindes, status from downfile_info where song_id=?", new String[]{id});
        try {
            return c.moveToFirst() ? c.getString(0) + "," + c.getString(1) + "," + c.getInt(2) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void aDownloadWritesTheFileItsRowAndLyricsAndBroadcastsOnCompletion() throws Exception {
        SongEntity chosen = new SongEntity(); // LayoutHome's ll_down: Down fetches the song's info first
        chosen.songId = "101";
        // Only the id is set here, so the file name checked below comes from the fetched info
        // rather than from this entity.
        Down.downLoadInfo(app, chosen, 0);
        Net.until(() -> completed == 1);

        File dir = new File(Environment.getExternalStorageDirectory(), "gulubala/download");
        assertArrayEquals(server.store.file("songs/101.wav"), Files.readAllBytes(new File(dir, "长安忆_林夕").toPath()));
        // 5 is the status a finished row holds in both tests, unlike DOWNLOAD_STATUS_ERROR after a
        // failure.
        assertEquals("101,101,5", rowOf("101"));
        DownloadManager manager = DownloadManager.getInstance(app);
        // A finished task shows up as completed, and in neither the downloading list nor the
        // current task list.
        List<DownloadTask> done = manager.loadDownloadCompletedTaskFromDB();
        assertEquals(1, done.size());
        assertEquals(server.store.file("songs/101.wav").length, done.get(0).getTotalSize());
        assertTrue(manager.loadDownloadingTaskFromDB().isEmpty());
        assertTrue(manager.getCurrentTaskList().isEmpty());

        File lrc = new File(dir, "lrc101");
        // Lyrics are fetched on their own and can land after the completion broadcast, so this
        // waits for a non-empty file.
        Net.until(() -> lrc.length() > 0);
        assertEquals(new String(server.store.file("lyrics/101.lrc"), "UTF-8"), new String(Files.readAllBytes(lrc.toPath())));
    }

    @Test
    public void aFailedDownloadStaysListedThenResumesAndCancels() throws Exception {
        Down.downloadForDetail(song("502"), app); // not on the server yet
        DownloadManager manager = DownloadManager.getInstance(app);
        // No broadcast comes on failure, so this waits for the task to leave the current list
        // instead.
        Net.until(() -> manager.getCurrentTaskList().isEmpty());
        assertEquals("502,502," + DownloadStatus.DOWNLOAD_STATUS_ERROR, rowOf("502"));
        // The errored row still loads as a downloading task, which is what lets resume pick it up
        // by id.
        assertEquals(1, manager.loadDownloadingTaskFromDB().size());
        assertEquals(0, completed);

        serve("502");
        manager.resume("502");
        Net.until(() -> completed == 1);
        assertEquals("502,502,5", rowOf("502"));

        manager.cancel("502");
        // cancel deletes the row at once, so no wait is needed before reading it.
        assertEquals(null, rowOf("502"));
        assertFalse(manager.getCurrentTaskList().containsKey("502"));
    }
}
