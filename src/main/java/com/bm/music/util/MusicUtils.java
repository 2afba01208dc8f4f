/*
 * Player helpers: time formatting, and a local song list built from completed download records
 * whose file still exists. Download files are named "title_singer", trimmed, with "/" turned into
 * "_" and cut to 100 UTF-8 bytes. queryMusic and delFile both build names through downloadFile, so
 * they find the same file.
 */
package com.bm.music.util;

import android.content.Context;
import android.os.Environment;

import com.bm.music.download.DownloadManager;
import com.bm.music.download.DownloadTask;
import com.bm.music.info.MusicInfo;
import com.bm.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 播放器用的小工具。
 */
public class MusicUtils {

    /** queryMusic 的来源：已下载到本地的歌 */
    public static final int START_FROM_LOCAL = 3;

    /** 秒数转成 "分:秒"，满一小时为 "时:分:秒" */
    public static String makeShortTimeString(Context context, long secs) {
        // Negative input shows as 00:00. For example, 125 gives "02:05" and 3725 gives "1:02:05".
        if (secs < 0) {
            secs = 0;
        }
        long hours = secs / 3600;
        long mins = secs % 3600 / 60;
        long s = secs % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, mins, s);
        }
        return String.format(Locale.US, "%02d:%02d", mins, s);
    }

    /** 已下载完、文件还在的歌 */
    public static List<MusicInfo> queryMusic(Context context, int from) {
        List<MusicInfo> list = new ArrayList<MusicInfo>();
        for (DownloadTask task : DownloadManager.getInstance(context).loadDownloadCompletedTaskFromDB()) {
            File file = downloadFile(task.getFileName() + "_" + task.getSongSinger());
            if (file.exists()) {
                MusicInfo info = new MusicInfo();
                try {
                    // A song id that isn't a plain number is stored as -1.
                    info.songId = Long.parseLong(task.getSongId());
                } catch (NumberFormatException e) {
                    info.songId = -1;
                }
                info.musicName = task.getFileName();
                info.artist = task.getSongSinger();
                info.data = file.getAbsolutePath();
                list.add(info);
            }
        }
        return list;
    }

    /** 删除下载的歌曲文件，name 为 "歌名_歌手" */
    public static void delFile(String name) {
        downloadFile(name).delete();
    }

    /**
     * A 40-character Chinese name is 120 bytes in UTF-8, so it is cut to its first 33 characters
     * (99 bytes).
     */
    private static File downloadFile(String name) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/download/",
                Util.subStringByBytes(name.trim().replaceAll("/", "_"), 100));
    }
}
