package com.bm.gulubala.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.NetworkUtils;
import com.bm.util.NetUtils;
import com.garteren.tool.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 播放服务：按播放队列（PlaylistsManager 的 11 号列表）播放，由 MusicPlayer 驱动。
 * 本地有 /gulubala/download/ 或 /gulubala/cache/ 下的 "歌名_歌手" 文件就放文件，否则放 getSongFileLink()。
 * 换歌、缓冲、播放/暂停时发广播给界面（BaseActivity 收）；没网放不了时发 NO_NET；
 * 播放中灭屏时打开锁屏界面 LockScreenAc，并接收它发来的 "com.wm.gulubala.lock" 和 "noti"（封面，用在通知上）。
 */
public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    public static final String META_CHANGED = "com.bm.gulubala.metachanged";
    public static final String BUFFER_UP = "com.bm.gulubala.buffer";
    public static final String PLAYSTATE_CHANGED = "com.bm.gulubala.playstatechanged";
    public static final String NO_NET = "com.wm.gulubala.nonet";
    public static final String LOCK = "com.wm.gulubala.lock";
    public static final String NOTI = "noti";

    static final String CMD_PLAY = "com.bm.gulubala.service.PLAY";
    static final String CMD_TOGGLE = "com.bm.gulubala.service.TOGGLE";
    static final String CMD_NEXT = "com.bm.gulubala.service.NEXT";
    static final String CMD_PREVIOUS = "com.bm.gulubala.service.PREVIOUS";
    static final String CMD_PREVIOUS_FORCE = "com.bm.gulubala.service.PREVIOUS_FORCE";

    private static final String CHANNEL = "play";
    private static final int NOTIFICATION_ID = 1;

    private MediaPlayer player;
    private List<SongEntity> queue = new ArrayList<SongEntity>();
    /** 当前歌曲在队列里的位置；当前歌曲被移出队列后是它前一首的位置 */
    private int pos = -1;
    private SongEntity current;
    private boolean local;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenReady;
    private int buffered;
    private boolean lockShown;
    /** 这首开始时 PlayAc 的放完检查（"flagtogotNext"，只用一次）还没用过 */
    private boolean playAcArmed;
    private Bitmap cover;
    private final Random random = new Random();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (isPlaying() && !lockShown) {
                    startActivity(new Intent().setClassName(MediaService.this, "com.bm.gulubala.play.LockScreenAc")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (LOCK.equals(action)) {
                lockShown = intent.getBooleanExtra("islock", true);
            } else if (NOTI.equals(action)) {
                loadCover(intent.getStringExtra("url"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(LOCK);
        filter.addAction(NOTI);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        reload();
        MusicPlayer.sService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handle(intent.getAction(), intent.getIntExtra("position", -1));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (MusicPlayer.sService == this) {
            MusicPlayer.sService = null;
        }
        unregisterReceiver(receiver);
        player.release();
        super.onDestroy();
    }

    void handle(String cmd, int position) {
        if (CMD_PLAY.equals(cmd)) {
            reload();
            open(position);
        } else if (CMD_TOGGLE.equals(cmd)) {
            playOrPause();
        } else if (CMD_NEXT.equals(cmd)) {
            next();
        } else if (CMD_PREVIOUS.equals(cmd) || CMD_PREVIOUS_FORCE.equals(cmd)) {
            previous(CMD_PREVIOUS_FORCE.equals(cmd));
        }
    }

    /** 重新读播放队列 */
    void reload() {
        queue = PlaylistsManager.getInstance(this).getMusicInfos(MusicPlayer.QUEUE);
        pos = current == null ? -1 : MusicPlayer.indexOf(queue, current.songId);
    }

    private boolean currentInQueue() {
        return current != null && pos >= 0 && pos < queue.size() && queue.get(pos).songId != null
                && queue.get(pos).songId.equals(current.songId);
    }

    private void open(int index) {
        if (index < 0 || index >= queue.size()) {
            return;
        }
        pos = index;
        current = queue.get(index);
        playAcArmed = SharedPreferencesHelper.getBoolean("flagtogotNext");
        cover = null;
        player.reset();
        preparing = prepared = false;
        playWhenReady = true;
        File file = localFile(current);
        local = file != null;
        buffered = local ? 100 : 0;
        sendMeta();
        try {
            if (local) {
                player.setDataSource(file.getAbsolutePath());
            } else if (!NetworkUtils.isConnected(this)) {
                send(new Intent(NO_NET));
                sendPlayState();
                return;
            } else if (SharedPreferencesHelper.getBoolean("isWifi") && "mobile".equals(NetUtils.getNetworkTypeName(this))) {
                App.toast("已开启仅WiFi联网，请连接WiFi后播放");
                sendPlayState();
                return;
            } else if (current.getSongFileLink() != null) {
                player.setDataSource(current.getSongFileLink());
            } else {
                sendPlayState();
                return;
            }
            player.prepareAsync();
            preparing = true;
        } catch (Exception e) {
            e.printStackTrace();
            player.reset();
            sendPlayState();
        }
    }

    private static File localFile(SongEntity s) {
        if (s.songTitle == null || s.songSinger == null) {
            return null;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String name = MusicPlayer.localName(s);
        File file = new File(root + "/gulubala/download/", name);
        if (!file.exists()) {
            file = new File(root + "/gulubala/cache/", name);
        }
        return file.exists() ? file : null;
    }

    void next() {
        int n = queue.size();
        if (n == 0) {
            return;
        }
        if (MusicPlayer.getShuffleMode() == 1 && n > 1) {
            open(randomOther(n));
        } else if (MusicPlayer.getRepeatMode() == 1 && currentInQueue()) {
            open(pos);
        } else {
            open((pos + 1) % n);
        }
    }

    void previous(boolean force) {
        int n = queue.size();
        if (!force && position() > 3000) {
            seek(0);
        } else if (n == 0) {
            return;
        } else if (MusicPlayer.getShuffleMode() == 1 && n > 1) {
            open(randomOther(n));
        } else if (currentInQueue()) {
            open((pos - 1 + n) % n);
        } else {
            open(pos >= 0 ? pos : n - 1);
        }
    }

    private int randomOther(int n) {
        int i;
        do {
            i = random.nextInt(n);
        } while (i == pos && currentInQueue());
        return i;
    }

    void playOrPause() {
        if (isPlaying()) {
            player.pause();
            playWhenReady = false;
        } else if (prepared) {
            player.start();
            playWhenReady = true;
        } else if (preparing) {
            playWhenReady = !playWhenReady;
        } else if (currentInQueue()) {
            open(pos);
            return;
        } else {
            next();
            return;
        }
        sendPlayState();
    }

    void seek(long position) {
        if (prepared) {
            player.seekTo((int) position);
        }
    }

    boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    long position() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    long duration() {
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    int buffered() {
        return buffered;
    }

    boolean isLocal() {
        return current != null && local;
    }

    SongEntity current() {
        return current;
    }

    int queueSize() {
        return queue.size();
    }

    void removeTrack(String songId) {
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (songId.equals(queue.get(i).songId)) {
                queue.remove(i);
                if (i <= pos) {
                    pos--;
                }
            }
        }
    }

    void clearQueue() {
        queue.clear();
        pos = -1;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        if (playWhenReady) {
            player.start();
        }
        if (local) {
            send(new Intent(BUFFER_UP).putExtra("progress", 100));
        }
        sendPlayState();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 这首放着时 PlayAc 已看到放完、切下一首的命令已在路上：不再切一次
        if (!playAcArmed || SharedPreferencesHelper.getBoolean("flagtogotNext")) {
            next();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        preparing = prepared = false;
        player.reset();
        if (!local && !NetworkUtils.isConnected(this)) {
            send(new Intent(NO_NET));
        }
        sendPlayState();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (!local && percent != buffered) {
            buffered = percent;
            send(new Intent(BUFFER_UP).putExtra("progress", percent));
        }
    }

    private void send(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    /** 粘性广播：之后才显示的界面（刚打开的播放页、锁屏）一注册就收到当前歌曲 */
    private void sendMeta() {
        sendStickyBroadcast(new Intent(META_CHANGED).setPackage(getPackageName())
                .putExtra("id", current.songId)
                .putExtra("track", current.songTitle)
                .putExtra("artist", current.songSinger)
                .putExtra("albumPath", current.songCoverLink)
                .putExtra("isPlaying", isPlaying()));
        showNotification();
    }

    private void sendPlayState() {
        send(new Intent(PLAYSTATE_CHANGED).putExtra("isPlaying", isPlaying()));
        showNotification();
    }

    private void loadCover(String url) {
        if (url == null) {
            return;
        }
        final String id = current == null ? null : current.songId;
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (current != null && id != null && id.equals(current.songId)) {
                    cover = loadedImage;
                    showNotification();
                }
            }
        });
    }

    /** 通知栏显示当前歌曲；播放时为前台服务 */
    private void showNotification() {
        if (current == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "播放", NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent().setClassName(this, "com.bm.gulubala.play.PlayAc");
        PendingIntent pi = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(isPlaying() ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(current.songTitle)
                .setContentText(current.songSinger)
                .setLargeIcon(cover)
                .setContentIntent(pi)
                .setOngoing(isPlaying())
                .build();
        if (isPlaying() || playWhenReady) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            nm.notify(NOTIFICATION_ID, notification);
        }
    }
}
