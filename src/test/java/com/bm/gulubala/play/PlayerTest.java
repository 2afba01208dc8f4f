/*
 * Robolectric tests of PlayAc and everything it opens. Songs are always reached through play(),
 * which taps a title on MainAc's recommended grid. main is made once per test and reused, so each
 * song played joins the same queue. The player is left with ibback before the next song is played.
 * Checks read MusicPlayer's state, the queue playlist in PlaylistsManager, view texts and
 * drawables, the MusicDB downfile_info table and the server store. Dialogs are looked up among
 * ShadowDialog's shown dialogs, skipping dismissed ones. wifi() makes the active network connected
 * Wi-Fi; with it, a download starts without the mobile-data confirmation.
 */
package com.bm.gulubala.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bm.dialog.AddSongDialog;
import com.bm.dialog.MoreSongDialog;
import com.bm.dialog.PlayListDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.gulubala.mime.SongListAc;
import com.bm.gulubala.ranking.SongOperationAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.lrc.LrcRow;
import com.bm.music.lrc.LrcView;
import com.bm.music.provider.MusicDB;
import com.bm.music.provider.PlaylistsManager;
import com.bm.testing.HostTest;
import com.bm.testing.Login;
import com.bm.testing.Toasts;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player (PlayAc and its three pages, its dialogs, the lock screen) as the home tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends HostTest {

    /**
     * Set by the first play() call; JUnit makes a new instance for each test, so every test starts
     * with none.
     */
    private MainAc main;

    @Before
    public void start() throws Exception {
        // ten minutes a song, so nothing ends on its own unless a test wants it to
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @Test
    public void aTappedSongPlaysInThePlayerWherePauseNextPreviousSeekAndTheRepeatModesWork() throws Exception {
        // 长安忆 is song 101 and 青石巷 is 102. Leaving the player and tapping another title adds it
        // after the first, giving [101, 102].
        PlayAc play = play("长安忆");
        assertEquals("长安忆", text(play, R.id.tv_que));
        assertTrue(MusicPlayer.isPlaying());
        play.findViewById(R.id.ibback).performClick();
        host.follow();
        play = play("青石巷");
        assertEquals(Arrays.asList("101", "102"), queue());
        assertEquals("青石巷", text(play, R.id.tv_que));

        // iv_play toggles pause and play. With list repeat, next from 102 wraps round to 101 and
        // prev comes back.
        host.tap(R.id.iv_play);
        assertFalse(MusicPlayer.isPlaying());
        host.tap(R.id.iv_play);
        assertTrue(MusicPlayer.isPlaying());
        host.tap(R.id.iv_next);
        assertEquals("长安忆", text(play, R.id.tv_que));
        host.tap(R.id.iv_prev);
        assertEquals("青石巷", text(play, R.id.tv_que));

        SeekBar seek = play.findViewById(R.id.play_seek);
        // Progress 50 must move playback to 300000 ms, half of the 600000 ms song, so the bar
        // spans 100 steps; 1000 ms of slack is allowed.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
        // pump lets the posted seek reach the player before its position is read.
        host.pump();
        assertEquals(300000, MusicPlayer.position(), 1000);

        // list repeat -> one song -> shuffle -> list repeat
        host.tap(R.id.iv_loop);
        // One tap gives one-song repeat (btn_repeat_dan), two give btn_repeat_shun, three bring
        // back btn_repeat_xun.
        assertEquals(R.drawable.btn_repeat_dan, drawable(play, R.id.iv_loop));
        host.tap(R.id.iv_next);
        // In one-song mode, next keeps 102 playing.
        assertTrue(MusicPlayer.isCurrentSong("102"));
        host.tap(R.id.iv_loop);
        assertEquals(R.drawable.btn_repeat_shun, drawable(play, R.id.iv_loop));
        host.tap(R.id.iv_next);
        assertTrue(MusicPlayer.isCurrentSong("101"));
        host.tap(R.id.iv_loop);
        assertEquals(R.drawable.btn_repeat_xun, drawable(play, R.id.iv_loop));
    }

    @Test
    public void aSongThatEndsWhileThePlayerIsOnScreenMovesTheQueueOnOnce() throws Exception {
        // Songs of 5150 ms, so 青石巷 ends within the pumping loop below.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5150, 0));
        play("长安忆").findViewById(R.id.ibback).performClick();
        host.follow();
        PlayAc play = play("青石巷");
        assertEquals(Arrays.asList("101", "102"), queue());
        // Pumps at most 60 times until 102 stops playing. Five more pumps give time for a second
        // move, which in a queue of two would land back on 102.
        for (int i = 0; i < 60 && MusicPlayer.isCurrentSong("102"); i++) host.pump();
        for (int i = 0; i < 5; i++) host.pump(); // a second move, if any, lands now
        assertTrue(MusicPlayer.isCurrentSong("101"));
        assertEquals("长安忆", text(play, R.id.tv_que));
    }

    @Test
    public void aSongChangedElsewhereIsTheOneThePlayerShowsAndActsOnAndTheBannersSongIsNotStartedAgain() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        play("长安忆").findViewById(R.id.ibback).performClick();
        host.follow();
        play("星之海").findViewById(R.id.ibback).performClick();
        host.follow();
        // as the 次元汇 page's banner opens the player: by the id of the song (already playing)
        PlayAc play = host.start(PlayAc.class, new Intent().putExtra("CurrentMusicInfo", "105"));
        // Opening the player by the id of song 105, already playing, must neither add it nor
        // restart it: the queue stays [101, 105].
        assertEquals(Arrays.asList("101", "105"), queue());
        assertEquals("星之海", text(play, R.id.tv_que));
        // the playing song leaves the queue: the queue dialog moves on to the next one
        host.tap(R.id.iv_list);
        ListView rows = shown(PlayListDialog.class).findViewById(R.id.lv_play);
        // getView(1) builds a fresh row for queue position 1, song 105 now playing. Its img_clear
        // removes it, so playback moves on to 101.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_clear).performClick();
        host.follow();
        shown(PlayListDialog.class).dismiss();
        assertTrue(MusicPlayer.isCurrentSong("101"));
        assertEquals("长安忆", text(play, R.id.tv_que));
        // download (on mobile data, once confirmed) takes the song now playing
        host.tap(R.id.ll_down);
        // base_dialog_right confirms downloading on mobile data. downfile_info must then hold one
        // row, for 101.
        inDialog(R.id.base_dialog_right).performClick();
        host.follow();
        Cursor row = MusicDB.getInstance(host.app).getReadableDatabase().rawQuery("select songMindes from downfile_info", null);
        assertTrue(row.moveToFirst());
        assertEquals("101", row.getString(0));
        assertEquals(1, row.getCount());
        row.close();
        // Opening comments and coming back must keep 101 playing, with [101] as the whole queue.
        host.tap(R.id.ll_comment);
        back();
        assertTrue(MusicPlayer.isCurrentSong("101"));
        assertEquals(Arrays.asList("101"), queue());
    }

    @Test
    public void theLyricsPageShowsTheSongsLyricsAndFollowsThePosition() throws Exception {
        wifi();
        PlayAc play = play("长安忆");
        ((ViewPager) play.findViewById(R.id.viewPager)).setCurrentItem(0);
        host.follow();
        LrcView lrc = play.findViewById(R.id.lrcview);
        assertTrue(lrc.isShown());
        // LrcView's private rows list is read by reflection and polled, for at most 20 s, until
        // the app fills it.
        List<LrcRow> rows = ReflectionHelpers.getField(lrc, "rows");
        // the app saves the lyric file on a thread of its own and shows the rows once it is there
        for (long end = System.currentTimeMillis() + 20000; rows.isEmpty() && System.currentTimeMillis() < end; ) host.follow();
        List<String> lines = new ArrayList<>();
        for (LrcRow row : rows) lines.add(row.content);
        // Four rows in file order, the first being the title line.
        assertEquals(Arrays.asList("长安忆 - 林夕", "城门外柳色新", "故人西去不归", "长安月下独吟"), lines);
        // dragged to the start, then to 1% of the ten minutes (6 s): the last line
        SeekBar seek = play.findViewById(R.id.play_seek);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 0, true);
        // Progress 0 puts the current row at index 0. Progress 1 is 6000 ms of the ten minutes,
        // which reaches index 3, the last row.
        assertEquals(0, (int) ReflectionHelpers.getField(lrc, "current"));
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1, true);
        assertEquals(3, (int) ReflectionHelpers.getField(lrc, "current"));
    }

    @Test
    public void thePlayQueueDialogListsTheQueueRemovesASongAndClearsIt() throws Exception {
        play("长安忆").findViewById(R.id.ibback).performClick();
        host.follow();
        play("青石巷").findViewById(R.id.ibback).performClick();
        host.follow();
        PlayAc play = play("星之海");
        // iv_list opens the queue dialog, whose title counts the three songs.
        host.tap(R.id.iv_list);
        PlayListDialog dialog = shown(PlayListDialog.class);
        ListView rows = dialog.findViewById(R.id.lv_play);
        assertEquals("播放列表(3)", ((TextView) dialog.findViewById(R.id.tv_center)).getText().toString());
        // Removing row 0 (101) leaves [102, 105], with 105 still playing.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_clear).performClick();
        host.follow();
        assertEquals(Arrays.asList("102", "105"), queue());
        assertEquals(2, MusicPlayer.getQueueSize());
        assertTrue(MusicPlayer.isCurrentSong("105"));

        // tv_right clears the whole queue once the second dialog confirms. Playback must stop and
        // PlayAc be destroyed.
        dialog.findViewById(R.id.tv_right).performClick();
        inDialog(R.id.base_dialog_right).performClick();
        host.follow();
        assertTrue(queue().isEmpty());
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(play.isDestroyed());
    }

    @Test
    public void theSongPageDownloadsFavouritesLikesCommentsAddsToASongListAndShares() throws Exception {
        wifi();
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        PlayAc play = play("青石巷");
        // On Wi-Fi the download starts with no confirmation; its downfile_info row for 102 must
        // reach status 5.
        host.tap(R.id.ll_down);
        host.follow();
        Cursor row = MusicDB.getInstance(host.app).getReadableDatabase()
                .rawQuery("select status from downfile_info where songMindes=?", new String[]{"102"});
        assertTrue(row.moveToFirst());
        assertEquals(5, row.getInt(0));
        row.close();
        // The downloaded file is named title_artist, with no extension.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "gulubala/download/青石巷_林夕").isFile());
        assertEquals(1, server.store.match("downloads", "userId", "2", "songId", "102").size());

        // The heart and thumb each add one record for user 2 and song 102.
        host.tap(R.id.iv_heart);
        assertEquals(1, server.store.match("songFavorites", "userId", "2", "songId", "102").size());
        host.tap(R.id.iv_up);
        assertEquals(1, server.store.match("songClicks", "userId", "2", "songId", "102").size());

        Activity comments = host.tap(R.id.ll_comment);
        assertTrue(comments instanceof CommentAc);
        // The comment screen receives the song through its songId extra.
        assertEquals("102", comments.getIntent().getStringExtra("songId"));
        comments.finish();
        host.follow();

        host.tap(R.id.ll_add);
        AddSongDialog add = shown(AddSongDialog.class);
        ListView lists = add.findViewById(R.id.list_song);
        // The first list offered is 二次元热歌 (202). Picking it must put 102 somewhere in that list's
        // songs array.
        assertEquals("二次元热歌", ((SongSheetEntity) lists.getAdapter().getItem(0)).songlistTitle);
        lists.performItemClick(null, 0, 0);
        host.follow();
        boolean added = false;
        for (JsonElement id : server.store.find("songlists", "songlistId", "202").getAsJsonArray("songs")) {
            added |= "102".equals(id.getAsString());
        }
        assertTrue(added);

        host.tap(R.id.ll_share);
        inDialog(R.id.base_share_wx).performClick();
        host.follow();
        // ShareUtil hands the song's link to UMeng: on this device WeChat is not installed
        assertEquals("WEIXIN 分享失败啦", Toasts.last());
    }

    @Test
    public void theUploaderPageFollowsAndOpensTheUploaderTheMakersTheSongSimilarSongsAndTheListsHoldingIt() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        PlayAc play = play("星之海");
        ((ViewPager) play.findViewById(R.id.viewPager)).setCurrentItem(2);
        host.follow();
        // Page 2 is the uploader page. 白露 is user 3, and following must add one follows record and
        // show 已关注.
        assertEquals("白露", text(play, R.id.tv_name));
        host.tap(R.id.ll_follow);
        assertEquals("已关注", text(play, R.id.tv_follow));
        assertEquals(1, server.store.match("follows", "userId", "2", "targetId", "3").size());

        // The head image opens OthersPersonAc for targetUserId 3.
        Activity uploader = host.tap(R.id.img_head);
        assertTrue(uploader instanceof OthersPersonAc);
        assertEquals("3", uploader.getIntent().getStringExtra("targetUserId"));
        back();
        Activity makers = host.tap(R.id.ll_authorIntroduce);
        ExpandableListView groups = makers.findViewById(R.id.expand_ListView);
        assertEquals("白露", ((User) groups.getExpandableListAdapter().getChild(0, 0)).userNickname);
        back();
        Activity about = host.tap(R.id.ll_songIntroduce);
        assertEquals("星之海", text(about, R.id.tv_songName));
        back();
        Activity holding = host.tap(R.id.ll_contain);
        ListView lists = holding.findViewById(R.id.lv_song);
        // Two lists hold the song. Tapping the first opens SongListAc, and two backs return to the
        // player.
        assertEquals(2, lists.getAdapter().getCount());
        lists.performItemClick(null, 0, 0);
        assertTrue(host.follow() instanceof SongListAc);
        back();
        back();

        Activity similar = host.tap(R.id.ll_similar);
        // Similar songs are 魔法少女 and 次元列车, read from the adapter items.
        assertEquals(Arrays.asList("魔法少女", "次元列车"), titles((ListView) similar.findViewById(R.id.lv_song)));
        Activity batch = host.tap(R.id.img_more);
        assertTrue(batch instanceof SongOperationAc);
        // Select-all, then tv_play queues both after the current song: the toast shows and the
        // queue becomes [105, 106, 107].
        host.tap(R.id.ll_selectAll);
        host.tap(R.id.tv_play);
        assertEquals("已添加到下一首播放", Toasts.last());
        assertEquals(Arrays.asList("105", "106", "107"), queue());
        back();
        // Play-all on the similar songs returns to the same PlayAc and replaces the queue with
        // [106, 107], playing 106.
        assertTrue(host.tap(R.id.ll_playAll) == play);
        assertTrue(MusicPlayer.isCurrentSong("106"));
        assertEquals(Arrays.asList("106", "107"), queue());
    }

    @Test
    public void aSimilarSongsMoreDialogDownloadsOverMobileDataOnceConfirmed() throws Exception {
        Login.as(host, Login.USER, Login.USER_PASSWORD);
        PlayAc play = play("星之海");
        ((ViewPager) play.findViewById(R.id.viewPager)).setCurrentItem(2);
        host.follow();
        Activity similar = host.tap(R.id.ll_similar);
        ListView rows = similar.findViewById(R.id.lv_song);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_more).performClick();
        // The more dialog's tv_down asks for confirmation on mobile data; the row then stored must
        // be song 106.
        shown(MoreSongDialog.class).findViewById(R.id.tv_down).performClick();
        inDialog(R.id.base_dialog_right).performClick();
        host.follow();
        Cursor row = MusicDB.getInstance(host.app).getReadableDatabase()
                .rawQuery("select song_id from downfile_info", null);
        assertTrue(row.moveToFirst());
        assertEquals("106", row.getString(0));
        row.close();
    }

    @Test
    public void theLockScreenShowsTheSongWhenTheScreenGoesOffWhilePlayingAndItsButtonsWork() throws Exception {
        play("长安忆").findViewById(R.id.ibback).performClick();
        host.follow();
        play("青石巷");
        // A screen-off broadcast while playing opens LockScreenAc, which follow returns.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity lock = host.follow();
        assertTrue(lock instanceof LockScreenAc);
        assertEquals("青石巷", text(lock, R.id.tv_que));
        assertEquals("林夕", text(lock, R.id.tv_info));
        // On the lock screen, next moves 102 to 101 and updates its title, and iv_play pauses.
        host.tap(R.id.iv_next);
        assertTrue(MusicPlayer.isCurrentSong("101"));
        assertEquals("长安忆", text(lock, R.id.tv_que));
        host.tap(R.id.iv_play);
        assertFalse(MusicPlayer.isPlaying());
    }

    /** Taps the song on the home page's recommended grid, as a user does; returns the player. */
    private PlayAc play(String title) throws Exception {
        // Made at most once per test so that every call taps the same grid and grows the same
        // queue.
        if (main == null) main = host.start(MainAc.class, new Intent());
        GridView grid = main.findViewById(R.id.fgv);
        // Only grid children already laid out are searched; a title not among them throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_music_name);
            // contentEquals compares the title with the view's CharSequence without converting it
            // first.
            if (name != null && title.contentEquals(name.getText())) {
                grid.getChildAt(i).performClick();
                Activity top = host.follow();
                assertTrue(top instanceof PlayAc);
                return (PlayAc) top;
            }
        }
        throw new AssertionError("no " + title + " on the home page");
    }

    private void back() throws Exception {
        host.top().finish();
        host.follow();
    }

    private void wifi() {
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        // Makes the active network a connected Wi-Fi one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private List<String> queue() {
        List<String> ids = new ArrayList<>();
        // Reads playlist 11 in order and keeps each song's id.
        for (SongEntity s : PlaylistsManager.getInstance(host.app).getMusicInfos(11L)) ids.add(s.songId);
        return ids;
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((SongEntity) list.getAdapter().getItem(i)).songTitle);
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the drawable was created from, to compare with R.drawable ids.
     */
    private static int drawable(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The view with that id in the dialog shown last that has one. */
    private static View inDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dismissed dialogs, so a confirmation shown over another
        // dialog is found first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null) return v;
        }
        throw new AssertionError("no dialog shows that view");
    }

    private static <T extends Dialog> T shown(Class<T> cls) {
        T found = null;
        // Keeps the last showing match in shown order, and fails if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (cls.isInstance(d) && d.isShowing()) found = cls.cast(d);
        assertNotNull(found);
        return found;
    }
}
