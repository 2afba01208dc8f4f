/*
 * Plain holder for a local song: id, title, artist and file path.
 */
package com.bm.music.info;

/**
 * 本地的一首歌（下载或缓存的文件）。
 */
public class MusicInfo {
    public long songId;
    public String musicName;
    public String artist;
    /** 文件路径 */
    public String data;
}
