package com.bm.gulubala.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.music.info.MusicInfo;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.HandlerUtil;
import com.bm.util.Util;
import com.garteren.tool.SharedPreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放的静态入口，各界面都从这里调。播放在 MediaService 里进行（启动后常驻，界面关掉也继续放）；
 * 服务还没起来时，查询返回默认值，播放类的操作先启动服务。播放队列是 PlaylistsManager 的 11 号列表。
 */
public class MusicPlayer {

    /** 播放队列在 PlaylistsManager 里的编号 */
    public static final long QUEUE = 11;

    /** 播放模式（偏好设置 playMode）：0 列表循环，1 单曲循环，2 随机 */
    private static final String PLAY_MODE = "playMode";

    static volatile MediaService sService;

    /**
     * 播放：list 不为空时用它替换播放队列，从第 position 首（-1 为第一首）放起；
     * 否则播放 entity（不在队列里就插到当前歌曲后面）。开始播放返回 true。
     */
    public static boolean playMusicAll(Context context, SongEntity entity, List<SongEntity> list, int from, int position) {
        PlaylistsManager manager = PlaylistsManager.getInstance(context);
        ArrayList<SongEntity> queue;
        int index;
        if (list != null && !list.isEmpty()) {
            queue = new ArrayList<SongEntity>(list);
            index = position < 0 || position >= queue.size() ? 0 : position;
        } else if (entity != null && entity.songId != null) {
            queue = manager.getMusicInfos(QUEUE);
            index = indexOf(queue, entity.songId);
            if (index < 0) {
                index = indexOf(queue, getSongId()) + 1;
                queue.add(index, entity);
            } else {
                queue.set(index, entity);
            }
        } else {
            return false;
        }
        manager.insertLists(QUEUE, queue);
        command(context, MediaService.CMD_PLAY, index);
        return true;
    }

    /** 加到当前歌曲后面播放，返回 3 */
    public static int playAddNextPlayList(Context context, List<SongEntity> list) {
        PlaylistsManager manager = PlaylistsManager.getInstance(context);
        ArrayList<SongEntity> queue = manager.getMusicInfos(QUEUE);
        List<SongEntity> add = new ArrayList<SongEntity>();
        for (SongEntity s : list) {
            if (s != null && s.songId != null && !isCurrentSong(s.songId)) {
                int i = indexOf(queue, s.songId);
                if (i >= 0) {
                    queue.remove(i);
                }
                add.add(s);
            }
        }
        queue.addAll(indexOf(queue, getSongId()) + 1, add);
        manager.insertLists(QUEUE, queue);
        final MediaService service = sService;
        if (service != null) {
            run(new Runnable() {
                @Override
                public void run() {
                    service.reload();
                }
            });
        }
        return 3;
    }

    static int indexOf(List<SongEntity> queue, String songId) {
        for (int i = 0; songId != null && i < queue.size(); i++) {
            if (songId.equals(queue.get(i).songId)) {
                return i;
            }
        }
        return -1;
    }

    /** 在主线程执行（上一首/下一首会从别的线程调） */
    private static void run(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            HandlerUtil.getInstance(App.getInstance()).post(r);
        }
    }

    /** 交给服务执行；服务没起来就先启动它 */
    private static void command(Context context, final String cmd, final int position) {
        final MediaService service = sService;
        if (service != null) {
            run(new Runnable() {
                @Override
                public void run() {
                    service.handle(cmd, position);
                }
            });
        } else {
            context.startService(new Intent(context, MediaService.class).setAction(cmd).putExtra("position", position));
        }
    }

    public static void playOrPause() {
        command(App.getInstance(), MediaService.CMD_TOGGLE, -1);
    }

    /** 下一首：单曲循环时重放当前这首，随机时随便换一首，列表循环到头回到第一首 */
    public static void next() {
        command(App.getInstance(), MediaService.CMD_NEXT, -1);
    }

    /** 上一首；force 为 false 且已放了 3 秒以上时只回到开头 */
    public static void previous(Context context, boolean force) {
        command(context, force ? MediaService.CMD_PREVIOUS_FORCE : MediaService.CMD_PREVIOUS, -1);
    }

    public static void seek(final long position) {
        final MediaService service = sService;
        if (service != null) {
            run(new Runnable() {
                @Override
                public void run() {
                    service.seek(position);
                }
            });
        }
    }

    public static boolean isPlaying() {
        MediaService service = sService;
        return service != null && service.isPlaying();
    }

    public static boolean isCurrentSong(String songId) {
        return songId != null && songId.equals(getSongId());
    }

    /** 毫秒 */
    public static long position() {
        MediaService service = sService;
        return service == null ? 0 : service.position();
    }

    /** 毫秒 */
    public static long duration() {
        MediaService service = sService;
        return service == null ? 0 : service.duration();
    }

    /** 缓冲的百分比 */
    public static int secondPosition() {
        MediaService service = sService;
        return service == null ? 0 : service.buffered();
    }

    /** 当前歌曲放的是本地文件 */
    public static boolean isTrackLocal() {
        MediaService service = sService;
        return service != null && service.isLocal();
    }

    private static SongEntity current() {
        MediaService service = sService;
        return service == null ? null : service.current();
    }

    public static String getTrackName() {
        SongEntity s = current();
        return s == null ? null : s.songTitle;
    }

    public static String getArtistName() {
        SongEntity s = current();
        return s == null ? null : s.songSinger;
    }

    public static String getSongId() {
        SongEntity s = current();
        return s == null ? null : s.songId;
    }

    /** 当前歌曲的 id，没有为 -1 */
    public static long getCurrentAudioId() {
        try {
            return Long.parseLong(getSongId());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getQueueSize() {
        MediaService service = sService;
        return service == null ? 0 : service.queueSize();
    }

    /** 1 = 随机 */
    public static int getShuffleMode() {
        return SharedPreferencesHelper.getInt(PLAY_MODE) == 2 ? 1 : 0;
    }

    /** 1 = 单曲循环，2 = 列表循环 */
    public static int getRepeatMode() {
        return SharedPreferencesHelper.getInt(PLAY_MODE) == 1 ? 1 : 2;
    }

    public static void setRepeatMode(int mode) {
        SharedPreferencesHelper.saveInt(PLAY_MODE, mode == 1 ? 1 : 0);
    }

    /** 列表循环 → 单曲循环 → 随机 → 列表循环 */
    public static void cycleRepeat() {
        SharedPreferencesHelper.saveInt(PLAY_MODE, (SharedPreferencesHelper.getInt(PLAY_MODE) + 1) % 3);
    }

    /** 从播放队列里去掉这首（播放列表里的记录由调用方删） */
    public static void removeTrack(final long id) {
        final MediaService service = sService;
        if (service != null) {
            run(new Runnable() {
                @Override
                public void run() {
                    service.removeTrack(String.valueOf(id));
                }
            });
        }
    }

    public static void clearQueue() {
        final MediaService service = sService;
        if (service != null) {
            run(new Runnable() {
                @Override
                public void run() {
                    service.clearQueue();
                }
            });
        }
    }

    /**
     * 队列里名为 name（"歌名_歌手"）的歌在本地有文件时返回它：type 为 "down" 查下载的，否则查缓存的。
     */
    public static MusicInfo isLocalMusicForListDel(Context context, String name, String type) {
        String fileName = Util.subStringByBytes(name.trim().replaceAll("/", "_"), 100);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + ("down".equals(type) ? "/gulubala/download/" : "/gulubala/cache/"), fileName);
        if (!file.exists()) {
            return null;
        }
        for (SongEntity s : PlaylistsManager.getInstance(context).getMusicInfos(QUEUE)) {
            if (fileName.equals(localName(s))) {
                MusicInfo info = new MusicInfo();
                info.songId = Long.parseLong(s.songId);
                info.musicName = s.songTitle;
                info.artist = s.songSinger;
                info.data = file.getAbsolutePath();
                return info;
            }
        }
        return null;
    }

    /** 本地文件名：与下载保存、界面查文件的名字一致 */
    static String localName(SongEntity s) {
        return Util.subStringByBytes((s.songTitle + "_" + s.songSinger).trim().replaceAll("/", "_"), 100);
    }
}
