/*
 * Robolectric tests of downloading a collected song list and managing the downloads: counting,
 * listing, playing from file, deleting, pausing, resuming, cancelling, choosing the quality and
 * batch actions. collectedList logs in and opens the first collected list, and downloadTheList or
 * downloadRow then start downloads through their confirmation dialogs. Progress is observed
 * directly in MusicDB's downfile_info table through status and done, independently of the screens.
 * Finished files are expected under dir, named by title and singer joined with "_". Holding
 * server.stall keeps downloads in progress, and the data sources recorded in start let a test
 * check which file the player opened.
 */
package com.bm.gulubala.mime;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.entity.SongEntity;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.ranking.SongOperationMyDownAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.download.DownloadStatus;
import com.bm.music.provider.MusicDB;
import com.bm.music.provider.PlaylistsManager;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Net;
import com.bm.testing.Toasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Downloads: MyDownloadAcNew with its two pages, DownLoadChooseAc, SongOperationMyDownAc, the count on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends HostTest {

    /**
     * Data sources opened by the player; tests take the last entry as the most recently opened
     * one.
     */
    private List<DataSource> opened;
    /**
     * The folder where finished downloads are saved, one file per song, named "title_singer".
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "gulubala/download");

    @Before
    public void start() throws Exception {
        // Runs before every test, so each test has its own record of opened sources.
        opened = Taps.longSongs();
    }

    /** 青山 logs in and opens 古风精选 (长安忆, 青石巷, 落花辞, 一叶知秋) from "我的歌单" on the mine tab. */
    private ListView collectedList() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        host.tap(R.id.ll_e);
        // Row 0 of the collection list is the collected list, and lv_play is its song list on the
        // screen that opens.
        Taps.row(host, host.top().findViewById(R.id.list_collection), 0);
        return host.top().findViewById(R.id.lv_play);
    }

    /** 下载 on the song list over mobile data, confirmed; waits until all four are saved. */
    private void downloadTheList() throws Exception {
        collectedList();
        host.tap(R.id.tv_down);
        // The right button of the mobile-data dialog confirms the download; the wait then ends
        // once all four records are completed.
        Taps.inDialog(host, R.id.base_dialog_right);
        Net.until(() -> done().size() == 4);
    }

    /** 更多 → 下载 on a song row, over mobile data, confirmed. */
    private void downloadRow(ListView songs, int position) throws Exception {
        // img_more opens the row's sheet, tv_down picks download, and base_dialog_right confirms
        // downloading over mobile data.
        Taps.inRow(host, songs, position, R.id.img_more);
        Taps.inDialog(host, R.id.tv_down);
        Taps.inDialog(host, R.id.base_dialog_right);
    }

    /** The download's status in its record, or null without a record. */
    private Integer status(String songId) {
        // A parameterised query on song_id; only the first matching row's status is read.
        Cursor c = MusicDB.getInstance(host.app).getReadableDatabase().rawQuery("select status from downfile_info where song_id=?", new String[]{songId});
        try {
            // Returns null when there is no row, which is distinct from every status value; the
            // cancel test relies on this.
            return c.moveToFirst() ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    private List<String> done() {
        List<String> ids = new ArrayList<>();
        // Only completed rows count, so paused or still-running downloads never appear in this
        // list.
        Cursor c = MusicDB.getInstance(host.app).getReadableDatabase().rawQuery("select song_id from downfile_info where status=?",
                new String[]{"" + DownloadStatus.DOWNLOAD_STATUS_COMPLETED});
        while (c.moveToNext()) ids.add(c.getString(0));
        c.close();
        return ids;
    }

    /** Back to the mine tab, then 我的下载. */
    private MyDownloadAcNew myDownloads() throws Exception {
        while (!(host.top() instanceof MainAc)) Taps.back(host);
        // ll_d on the mine tab opens 我的下载; the cast fails if another activity comes up.
        return (MyDownloadAcNew) host.tap(R.id.ll_d);
    }

    /** Whether a view with that id is on screen. */
    private static boolean shown(View v, int id) {
        // isShown also requires every ancestor to be visible, so a matching view inside a hidden
        // page does not count.
        if (v.getId() == id && v.isShown()) return true;
        // Searches depth-first through all children, so any visible view with the id is found, not
        // only the first view with that id.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shown(((ViewGroup) v).getChildAt(i), id)) return true;
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aSongDownloadedBeforeIsNeitherAskedForNorQueuedAgainOverMobileData() throws Exception {
        downloadTheList();
        Taps.inRow(host, host.top().findViewById(R.id.lv_play), 0, R.id.img_more);
        Taps.inDialog(host, R.id.tv_down);
        // A song already downloaded gets this toast straight after 下载, before any mobile-data
        // question.
        assertEquals("该歌曲已经在下载列表中存在！", Toasts.last());
        // The latest dialog has no confirm button, so no mobile-data dialog was opened for the
        // repeat.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_right));
        // Still four completed records, so nothing was queued a second time.
        assertEquals(4, done().size());
    }

    @Test
    public void downloadedSongsAreCountedListedPlayedFromTheirFilesAndDeleted() throws Exception {
        downloadTheList();
        while (!(host.top() instanceof MainAc)) Taps.back(host);
        // The mine tab's download counter matches the four completed records.
        assertEquals("4", text(host.top().getWindow().getDecorView(), R.id.tv_down_num));

        MyDownloadAcNew page = (MyDownloadAcNew) host.tap(R.id.ll_d);
        ListView list = page.msgOneFm.findViewById(R.id.lv_info);
        assertEquals("(共4首)", text(page.msgOneFm, R.id.tv_count));
        List<String> names = Taps.texts(list, R.id.tv_songName);
        // Compared as sets, because the order of the rows is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("长安忆", "青石巷", "落花辞", "一叶知秋")), new HashSet<>(names));

        // The file is located from the first row's title and singer, following the "title_singer"
        // naming.
        File file = new File(dir, names.get(0) + "_" + Taps.texts(list, R.id.tv_songAuthor).get(0));
        assertTrue(file.exists());
        Taps.row(host, list, 0);
        assertTrue(host.top() instanceof PlayAc);
        // The player's latest data source must be that local file's path, so playback uses the
        // download and not a stream.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), opened.get(opened.size() - 1));
        Taps.back(host);

        Taps.inRow(host, list, 0, R.id.img_more);
        // tv_del, then tv_1 in the confirmation, deletes the file and the record: 4 completed
        // become 3, and the row and the "(共3首)" count follow.
        Taps.inDialog(host, R.id.tv_del);
        Taps.inDialog(host, R.id.tv_1);
        assertFalse(file.exists());
        assertEquals(3, done().size());
        assertFalse(Taps.texts(list, R.id.tv_songName).contains(names.get(0)));
        assertEquals("(共3首)", text(page.msgOneFm, R.id.tv_count));
    }

    @Test
    public void theDownloadingPageShowsProgressPausesResumesAndCancels() throws Exception {
        ListView songs = collectedList();
        MyDownloadAcNew page;
        ListView going;
        // Both downloads start and are checked while the lock is held; leaving the block releases
        // it, so the transfers can go on after it.
        synchronized (server.stall) { // the song files don't come yet: both downloads stay in progress
            downloadRow(songs, 0);
            downloadRow(songs, 1);
            // The test waits for both records to reach the downloading status, so both rows appear
            // on the page opened next.
            Net.until(() -> Integer.valueOf(DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING).equals(status("101"))
                    && Integer.valueOf(DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING).equals(status("102")));
            page = myDownloads();
            // ll_b switches to the in-progress page, msgTwoFm.
            host.tap(R.id.ll_b);
            going = page.msgTwoFm.findViewById(R.id.lv_info);
            assertEquals(Arrays.asList("长安忆", "青石巷"), Taps.texts(going, R.id.tv_songName));
            assertEquals(View.VISIBLE, going.getChildAt(0).findViewById(R.id.ll_pb_download).getVisibility());

            // Tapping a running row pauses it: the record changes to PAUSE, the progress bar is
            // hidden and the state icon is shown.
            Taps.row(host, going, 0); // 暂停
            assertEquals(Integer.valueOf(DownloadStatus.DOWNLOAD_STATUS_PAUSE), status("101"));
            assertEquals(View.GONE, going.getChildAt(0).findViewById(R.id.ll_pb_download).getVisibility());
            assertEquals(View.VISIBLE, going.getChildAt(0).findViewById(R.id.img_states).getVisibility());

            Taps.inRow(host, going, 1, R.id.img_more); // 取消
            // Cancelling removes the record, so status returns null, and removes its row.
            Taps.inDialog(host, R.id.tv_del);
            Taps.inDialog(host, R.id.tv_1);
            assertNull(status("102"));
            assertEquals(Arrays.asList("长安忆"), Taps.texts(going, R.id.tv_songName));
        }
        // After the lock is released, follow lets pending work run; the paused song stays paused,
        // and the cancelled song leaves no file starting with 青石巷.
        host.follow();
        assertEquals(Integer.valueOf(DownloadStatus.DOWNLOAD_STATUS_PAUSE), status("101"));
        assertEquals(0, dir.listFiles((d, name) -> name.startsWith("青石巷")).length);

        // Tapping the paused row again resumes it; once it completes, the in-progress page shows
        // its empty view and the song moves to the completed page with its file.
        Taps.row(host, going, 0); // 继续
        Net.until(() -> Integer.valueOf(DownloadStatus.DOWNLOAD_STATUS_COMPLETED).equals(status("101")));
        host.follow();
        assertEquals(View.VISIBLE, page.msgTwoFm.findViewById(R.id.ll_not_msg).getVisibility());
        host.tap(R.id.ll_a);
        assertEquals(Arrays.asList("长安忆"), Taps.texts(page.msgOneFm.findViewById(R.id.lv_info), R.id.tv_songName));
        assertTrue(new File(dir, "长安忆_林夕").exists());
    }

    @Test
    public void theChosenDownloadQualityIsShownAndDownloadsUseItsLink() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        host.start(MainAc.class, new Intent());
        host.tap(R.id.findLayout);
        Activity settings = host.tap(R.id.ll_f);
        // The settings screen shows 192kbit/s before any choice; in the chooser, option 2 is
        // ticked and ll_zd is hidden.
        assertEquals("较高(192kbit/s)", text(settings.getWindow().getDecorView(), R.id.tv_down_choose));
        Activity choose = host.tap(R.id.ll_down);
        assertEquals(View.GONE, choose.findViewById(R.id.ll_zd).getVisibility());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.img_select2).getVisibility());
        // Picking ll_g moves the tick to option 3, and after going back the settings label reads
        // 320kbit/s.
        host.tap(R.id.ll_g);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.img_select3).getVisibility());
        assertEquals(View.GONE, choose.findViewById(R.id.img_select2).getVisibility());
        Taps.back(host);
        assertEquals("高(320kbit/s)", text(settings.getWindow().getDecorView(), R.id.tv_down_choose));
        Taps.back(host);

        host.tap(R.id.ll_e);
        Taps.row(host, host.top().findViewById(R.id.list_collection), 0);
        downloadRow(host.top().findViewById(R.id.lv_play), 0);
        Net.until(() -> Integer.valueOf(DownloadStatus.DOWNLOAD_STATUS_COMPLETED).equals(status("101")));
        // The stored download link ends in rate=320k, which ties the chosen quality to the link
        // used.
        Cursor c = MusicDB.getInstance(host.app).getReadableDatabase().rawQuery("select url from downfile_info where song_id='101'", null);
        c.moveToFirst();
        assertTrue(c.getString(0).endsWith("rate=320k"));
        c.close();
    }

    @Test
    public void batchOnDownloadsPlaysNextAndDeletesTheChosenSongs() throws Exception {
        downloadTheList();
        MyDownloadAcNew page = myDownloads();
        page.msgOneFm.findViewById(R.id.iv_all).performClick();
        // iv_all opens the batch screen, which follow returns once it has started.
        SongOperationMyDownAc batch = (SongOperationMyDownAc) host.follow();
        ListView list = batch.findViewById(R.id.list_song);
        List<String> names = Taps.texts(list, R.id.tv_songName), singers = Taps.texts(list, R.id.tv_songAuthor);
        assertEquals(4, names.size());

        Taps.row(host, list, 0);
        Taps.row(host, list, 2);
        // With rows 0 and 2 chosen, tv_play replaces the play queue with exactly those two songs,
        // in list order.
        host.tap(R.id.tv_play);
        List<String> queued = new ArrayList<>();
        for (SongEntity s : PlaylistsManager.getInstance(host.app).getMusicInfos(MusicPlayer.QUEUE)) queued.add(s.songTitle);
        assertEquals(Arrays.asList(names.get(0), names.get(2)), queued);

        // Deleting the chosen rows leaves rows 1 and 3 and two completed records, and only the
        // deleted songs' files are removed.
        host.tap(R.id.tv_del);
        Taps.inDialog(host, R.id.tv_1);
        assertEquals(Arrays.asList(names.get(1), names.get(3)), Taps.texts(list, R.id.tv_songName));
        assertEquals(2, done().size());
        assertFalse(new File(dir, names.get(0) + "_" + singers.get(0)).exists());
        assertTrue(new File(dir, names.get(1) + "_" + singers.get(1)).exists());

        host.tap(R.id.ll_selectAll);
        // After select all and delete, no records remain, the batch screen closes back to
        // MyDownloadAcNew, and shown confirms that its empty view is actually visible.
        host.tap(R.id.tv_del);
        Taps.inDialog(host, R.id.tv_1);
        assertTrue(done().isEmpty());
        assertTrue(host.top() instanceof MyDownloadAcNew);
        assertTrue(shown(page.getWindow().getDecorView(), R.id.ll_not_msg)); // "暂无下载"
    }
}
