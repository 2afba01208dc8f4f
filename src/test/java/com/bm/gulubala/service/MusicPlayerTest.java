/*
 * Runs the player the way the screens do, through MusicPlayer's static calls, with MediaService
 * started by hand and Robolectric's MediaPlayer shadow standing in for playback. Each step first
 * calls MusicPlayer, then idle(), which delivers the service intents the app started to one
 * MediaService and runs the main looper. Results are read from MusicPlayer, from the stored queue
 * behind queue(), from the data sources the shadow opened, and from the broadcasts the service
 * sent. The tests cover queue writing, repeat and shuffle, removal, local files against streams
 * without network, the saved queue, and the lock screen.
 */
package com.bm.gulubala.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.bm.entity.SongEntity;
import com.bm.music.provider.PlaylistsManager;
import com.bm.stub.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player as the screens drive it: MusicPlayer, the queue in PlaylistsManager, MediaService. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /**
     * The list gets every data source the player opens, in order, so its last entry is the file or
     * link that is playing now.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<DataSource> opened = new ArrayList<>();
    /**
     * Built on the first started-service intent and kept for the whole test, so every later intent
     * reaches the same MediaService instance.
     */
    private ServiceController<MediaService> service;

    @Before
    public void mediaInfo() {
        // Every source reports a 2000 ms duration with no preparation delay, which is why
        // duration() reads 2000 and why idling 2100 ms lets a song finish.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            opened.add(ds);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
    }

    @After
    public void stopService() {
        // The service is destroyed after each test; it stays null when nothing was ever started.
        if (service != null) service.destroy();
    }

    /** Does what Android does with the services the app starts, then runs the main looper. */
    private void idle() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // Intents are handled in the order they were started; startCommand is given flags 0
            // and start id 1.
            if (service == null) service = Robolectric.buildService(MediaService.class, i).create();
            service.withIntent(i).startCommand(0, 1);
        }
        // The looper runs after the service commands so that any replies they post, such as
        // broadcasts, have been delivered before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SongEntity song(String id) {
        SongEntity s = new SongEntity();
        s.songId = id;
        s.songTitle = "歌" + id;
        s.songSinger = "歌手" + id;
        // Streams point at the stub store, so the opened-source checks can compare against the
        // same built URL.
        s.setSongFileLink(Store.BASE + "songs/" + id + ".wav");
        return s;
    }

    private void play(int position, String... ids) {
        List<SongEntity> list = new ArrayList<>();
        for (String id : ids) list.add(song(id));
        assertTrue(MusicPlayer.playMusicAll(app, null, list, 0, position));
        idle();
    }

    private List<String> queue() {
        List<String> ids = new ArrayList<>();
        // Queue 11 is the stored copy of the queue, kept apart from the one inside the service
        // that getQueueSize() reports.
        for (SongEntity s : PlaylistsManager.getInstance(app).getMusicInfos(11)) ids.add(s.songId);
        return ids;
    }

    private Intent last(String action) {
        Intent found = null;
        // The whole broadcast history is scanned so the newest intent with that action wins; null
        // means none was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void playingAListWritesTheQueueAndPlaysTheChosenSong() {
        play(1, "1", "2", "3");
        assertEquals(Arrays.asList("1", "2", "3"), queue());
        assertTrue(MusicPlayer.isCurrentSong("2"));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(Store.BASE + "songs/2.wav"), opened.get(opened.size() - 1));
        Intent meta = last(MediaService.META_CHANGED);
        assertEquals("2", meta.getStringExtra("id"));
        assertEquals("歌2", meta.getStringExtra("track"));
        assertEquals("歌手2", meta.getStringExtra("artist"));
        assertEquals(app.getPackageName(), meta.getPackage());
        assertTrue(last(MediaService.PLAYSTATE_CHANGED).getBooleanExtra("isPlaying", false));

        // one song from another screen goes in after the current one; "play next" after that
        assertTrue(MusicPlayer.playMusicAll(app, song("9"), null, 0, -1));
        // With song 9 playing, the play-next list goes right after it; song 1 was already queued,
        // so it is moved there rather than added twice, and the queue stays at five.
        idle();
        assertEquals(3, MusicPlayer.playAddNextPlayList(app, Arrays.asList(song("7"), song("1"))));
        assertEquals(Arrays.asList("2", "9", "7", "1", "3"), queue());
        assertEquals(9, MusicPlayer.getCurrentAudioId());
        MusicPlayer.next();
        idle();
        assertTrue(MusicPlayer.isCurrentSong("7"));
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        // Starting on the last song under the default repeat mode 2 makes next wrap to song 1.
        play(2, "1", "2", "3");
        assertEquals(2, MusicPlayer.getRepeatMode());
        MusicPlayer.next();
        idle();
        assertTrue("list repeat wraps to the first", MusicPlayer.isCurrentSong("1"));
        MusicPlayer.previous(app, true);
        idle();
        assertTrue(MusicPlayer.isCurrentSong("3"));
        // 2100 ms is longer than the 2000 ms duration, so the song finishes and the player moves
        // on without being asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue("a finished song moves on", MusicPlayer.isCurrentSong("1"));

        // One press of cycleRepeat gives one-song repeat; the extra opened source shows that next
        // reopens song 1 rather than leaving it playing.
        MusicPlayer.cycleRepeat();
        assertEquals(1, MusicPlayer.getRepeatMode());
        int opens = opened.size();
        MusicPlayer.next();
        idle();
        assertTrue("one-song repeat plays it again", MusicPlayer.isCurrentSong("1"));
        assertEquals(opens + 1, opened.size());
        MusicPlayer.previous(app, true);
        idle();
        assertTrue("a forced previous still moves", MusicPlayer.isCurrentSong("3"));

        // A second press turns shuffle on; five nexts must each change song and stay inside the
        // queue. A third press turns shuffle off and brings back repeat mode 2.
        MusicPlayer.cycleRepeat();
        assertEquals(1, MusicPlayer.getShuffleMode());
        for (int i = 0; i < 5; i++) {
            String before = MusicPlayer.getSongId();
            MusicPlayer.next();
            idle();
            assertNotEquals(before, MusicPlayer.getSongId());
            assertTrue(queue().contains(MusicPlayer.getSongId()));
        }
        MusicPlayer.cycleRepeat();
        assertEquals(0, MusicPlayer.getShuffleMode());
        assertEquals(2, MusicPlayer.getRepeatMode());
    }

    @Test
    public void aQueuedSongIsRemovedAndTheQueueCleared() {
        play(0, "1", "2", "3");
        PlaylistsManager dialogs = new PlaylistsManager(null); // as PlayListDialog builds it
        // Song 2 is removed by id from both the stored list and the service, since queue() and
        // getQueueSize() read different copies.
        dialogs.deleteMusic(app, 2);
        MusicPlayer.removeTrack(2);
        idle();
        assertEquals(Arrays.asList("1", "3"), queue());
        assertEquals(2, MusicPlayer.getQueueSize());
        assertTrue(MusicPlayer.isCurrentSong("1"));

        // the playing song removed: next goes to the one after it
        dialogs.deleteMusic(app, 1);
        // Removing the song that is playing does not stop it; only the next call moves on, here to
        // song 3.
        MusicPlayer.removeTrack(1);
        MusicPlayer.next();
        idle();
        assertTrue(MusicPlayer.isCurrentSong("3"));

        MusicPlayer.clearQueue();
        dialogs.deleteAll();
        idle();
        assertEquals(0, MusicPlayer.getQueueSize());
        assertTrue(queue().isEmpty());
    }

    @Test
    public void aDownloadedSongPlaysFromItsFileWhileAStreamWithoutNetworkReportsNoNet() throws Exception {
        // The file sits where the player looks for downloads, named after the title, an
        // underscore, and the singer with its slash turned into an underscore.
        File dir = new File(Environment.getExternalStorageDirectory(), "gulubala/download");
        assertTrue(dir.mkdirs());
        File file = new File(dir, "晴天 _周_杰伦");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, only the local file can be opened.
        shadowOf(cm).setActiveNetworkInfo(null);

        SongEntity downloaded = new SongEntity(); // as the download screens build it
        downloaded.songId = "5";
        downloaded.songTitle = "晴天 ";
        downloaded.songSinger = "周/杰伦";
        // The entity carries no link, so the source the player opens must be the file built from
        // its title and singer.
        assertTrue(MusicPlayer.playMusicAll(app, downloaded, null, 0, -1));
        idle();
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), opened.get(opened.size() - 1));
        assertTrue(MusicPlayer.isPlaying());
        assertTrue(MusicPlayer.isTrackLocal());
        assertEquals(100, MusicPlayer.secondPosition());

        // Song 6 has only a stream link, so it becomes current but does not play, and the
        // no-network broadcast goes only to the app's package.
        assertTrue(MusicPlayer.playMusicAll(app, song("6"), null, 0, -1));
        idle();
        assertTrue(MusicPlayer.isCurrentSong("6"));
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(app.getPackageName(), last("com.wm.gulubala.nonet").getPackage());
    }

    @Test
    public void beforeAnythingPlaysPlayStartsTheSavedQueueThenPausesAndResumes() {
        // Before anything plays, the audio id is -1 and the duration 0.
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(-1, MusicPlayer.getCurrentAudioId());
        assertEquals(0, MusicPlayer.duration());
        // The saved queue is written straight to list 11, and playOrPause with nothing loaded
        // starts its first song.
        PlaylistsManager.getInstance(app).insertLists(11, Arrays.asList(song("1"), song("2")));

        MusicPlayer.playOrPause();
        idle();
        assertTrue(MusicPlayer.isCurrentSong("1"));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(2000, MusicPlayer.duration());

        // Each later press toggles playback, and every change goes out as a PLAYSTATE_CHANGED
        // broadcast with the matching isPlaying flag.
        MusicPlayer.playOrPause();
        idle();
        assertFalse(MusicPlayer.isPlaying());
        assertFalse(last(MediaService.PLAYSTATE_CHANGED).getBooleanExtra("isPlaying", true));
        MusicPlayer.playOrPause();
        idle();
        assertTrue(MusicPlayer.isPlaying());
        assertTrue(last(MediaService.PLAYSTATE_CHANGED).getBooleanExtra("isPlaying", false));
    }

    @Test
    public void theScreenGoingOffWhilePlayingOpensTheLockScreenOnce() {
        play(0, "1");
        // Turning the screen off while a song plays starts LockScreenAc.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bm.gulubala.play.LockScreenAc", lock.getComponent().getClassName());

        app.sendBroadcast(new Intent("com.wm.gulubala.lock")); // what LockScreenAc sends when it opens
        // After the lock broadcast, a second screen-off starts no other activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
