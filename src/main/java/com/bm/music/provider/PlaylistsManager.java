/*
 * Stores and reads song lists in MusicDB's playlists table, one row per song holding its Gson JSON
 * and its position in sort. insertLists replaces a whole list, getMusicInfos rebuilds it in sort
 * order, and both delete methods touch only list 11.
 */
package com.bm.music.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表，存在 MusicDB 的 playlists 表；11 号是播放队列。
 */
public class PlaylistsManager {

    private static PlaylistsManager sInstance;
    private final Context context;
    private final Gson gson = new Gson();

    public static synchronized PlaylistsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new PlaylistsManager(app);
        }
        return sInstance;
    }

    /** context 可为 null（PlayListDialog 在构造前就建了它），这时用 App */
    public PlaylistsManager(Context context) {
        // Falls back to the App instance when context is null, so the database can still be
        // opened.
        this.context = context != null ? context.getApplicationContext() : App.getInstance();
    }

    private SQLiteDatabase db() {
        return MusicDB.getInstance(context).getWritableDatabase();
    }

    public synchronized ArrayList<SongEntity> getMusicInfos(long playlistId) {
        ArrayList<SongEntity> list = new ArrayList<SongEntity>();
        // An unknown id gives an empty list. A row whose info is null yields a null element,
        // because Gson returns null for null text.
        Cursor c = db().rawQuery("select info from playlists where playlist_id=? order by sort",
                new String[]{String.valueOf(playlistId)});
        try {
            while (c.moveToNext()) {
                list.add(gson.fromJson(c.getString(0), SongEntity.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 用 list 替换整个播放列表 */
    public synchronized void insertLists(long playlistId, List<SongEntity> list) {
        SQLiteDatabase db = db();
        // The delete and the inserts share one transaction: if any insert throws, endTransaction
        // rolls back and the old list stays whole.
        db.beginTransaction();
        try {
            db.delete("playlists", "playlist_id=?", new String[]{String.valueOf(playlistId)});
            ContentValues cv = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                cv.put("playlist_id", playlistId);
                cv.put("song_id", list.get(i).songId);
                // Positions run from 0 to size-1, so three songs get sort 0, 1 and 2. An empty
                // list just clears the playlist.
                cv.put("sort", i);
                cv.put("info", gson.toJson(list.get(i)));
                db.insert("playlists", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 从播放队列删掉这首歌 */
    public synchronized void deleteMusic(Context context, long songId) {
        // Removes every queue row with this song id, duplicates included. The gap left in sort is
        // harmless because reads only order by it.
        db().delete("playlists", "playlist_id=11 and song_id=?", new String[]{String.valueOf(songId)});
    }

    /** 清空播放队列 */
    public synchronized void deleteAll() {
        db().delete("playlists", "playlist_id=11", null);
    }
}
