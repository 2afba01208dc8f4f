/*
 * A DownloadTask whose recorded() is false, so DownloadManager keeps it out of downfile_info and
 * sends no broadcast; it runs on the same pool through addDownloadTaskForCache. The Builder
 * overrides every setter only to return this subclass's Builder. That way a chain ending in
 * build() yields a DownloadTaskForCache.
 */
package com.bm.music.download;

import android.content.Context;

/**
 * 边听边存的缓存任务（存到 /gulubala/cache/）：和 DownloadTask 一样下载，但不记进下载列表，完成时也不广播。
 */
public class DownloadTaskForCache extends DownloadTask {

    private DownloadTaskForCache(Builder b) {
        super(b);
    }

    @Override
    boolean recorded() {
        // Makes save() write nothing and makes finished() only drop the id from cacheTaskList.
        return false;
    }

    public static class Builder extends DownloadTask.Builder {

        public Builder(Context context, String url) {
            super(context, url);
        }

        @Override
        public Builder setFileName(String fileName) {
            super.setFileName(fileName);
            return this;
        }

        @Override
        public Builder setSongId(String songId) {
            super.setSongId(songId);
            return this;
        }

        @Override
        public Builder setSongindex(String songindex) {
            super.setSongindex(songindex);
            return this;
        }

        @Override
        public Builder setSongSinger(String songSinger) {
            super.setSongSinger(songSinger);
            return this;
        }

        @Override
        public Builder setSaveDirPath(String saveDirPath) {
            super.setSaveDirPath(saveDirPath);
            return this;
        }

        @Override
        public Builder setTotalSize(long totalSize) {
            super.setTotalSize(totalSize);
            return this;
        }

        @Override
        public Builder setDownloadAuth(Integer downloadAuth) {
            super.setDownloadAuth(downloadAuth);
            return this;
        }

        @Override
        public DownloadTaskForCache build() {
            return new DownloadTaskForCache(this);
        }
    }
}
