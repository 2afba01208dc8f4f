/*
 * Opens the player's SQLite file music.db at schema version 1 and, in onCreate, builds its two
 * tables: playlists, with one row per song in a list, and downfile_info, with one row per download
 * task. getInstance hands out one shared helper tied to the application context, and callers get
 * the database from it.
 */
package com.bm.music.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 播放器的本地库：播放列表（playlists，11 号是播放队列）和下载记录（downfile_info）。
 * downfile_info 里歌曲 id 存两列：song_id 和 songMindes（界面两种都查）。
 */
public class MusicDB extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "music.db";
    private static final int VERSION = 1;

    /**
     * The shared helper is replaced only when a call brings a different application context.
     */
    private static MusicDB sInstance;
    private final Context context;

    public static synchronized MusicDB getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new MusicDB(app);
        }
        return sInstance;
    }

    private MusicDB(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This table has no key. One list is all the rows with the same playlist_id, read back in
        // ascending sort order.
        db.execSQL("create table playlists ("
                + "playlist_id integer,"
                + "song_id text,"
                + "sort integer,"
                + "info text)"); // SongEntity 的 JSON
        // id is the primary key, so a plain insert of a second row with the same task id fails.
        db.execSQL("create table downfile_info ("
                + "id text primary key," // 任务 id
                + "song_id text,"
                + "songMindes text,"
                + "file_name text," // 歌名
                + "song_singer text,"
                + "url text,"
                + "save_dir text,"
                + "completed_size integer,"
                + "total_size integer,"
                + "status integer," // DownloadStatus
                + "download_auth integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
