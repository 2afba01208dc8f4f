/*
 * Holds the server base address and builds request URLs from it.
 */
package com.bm.music.net;

/**
 * 服务器接口地址。
 */
public class BMA {

    public static final String BASE = "http://app.melodyhub.example:23388/api/";

    public static class Song {
        /** 歌曲基本信息 */
        public static String songBaseInfo(String songId) {
            // songId is appended to the query as given.
            return BASE + "song/getSongInfo?songId=" + songId;
        }
    }
}
