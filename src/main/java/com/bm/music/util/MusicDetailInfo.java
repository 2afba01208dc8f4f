package com.bm.music.util;

/**
 * 歌曲详情（Down.getInfo 用 Gson 解析 result.items 的第一项）。
 */
public class MusicDetailInfo {
    /**
     * Gson maps by name, so these fields must match the JSON keys.
     */
    public String song_id;
    public String title;
    public String author;
}
