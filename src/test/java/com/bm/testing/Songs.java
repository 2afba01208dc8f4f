package com.bm.testing;

import android.database.Cursor;

import com.bm.music.provider.MusicDB;
import com.bm.stub.host.Host;
import com.bm.stub.server.StandInServer;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/** Test side: the songs a song list holds on the stand-in server, and the songs the app has downloaded. */
public final class Songs {

    public static List<String> songsOf(StandInServer server, String songlistId) {
        List<String> ids = new ArrayList<>();
        // Each element of the song list's songs array is read as a string id.
        for (JsonElement e : server.store.find("songlists", "songlistId", songlistId).getAsJsonArray("songs")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    public static List<String> downloaded(Host host) {
        List<String> ids = new ArrayList<>();
        // Reads the app's own MusicDB, one id per downfile_info row; try-with-resources closes the
        // cursor even if a read fails.
        try (Cursor c = MusicDB.getInstance(host.app).getReadableDatabase().rawQuery("select song_id from downfile_info", null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }
}
