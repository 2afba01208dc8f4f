/*
 * Downloads one URL to a .part file and renames it when done, resuming with an HTTP Range request.
 * DownloadManager submits the task to its pool, and run() reports back through manager.save() and
 * manager.finished(). run() reads downloadStatus between buffer reads, so pause or cancel set from
 * another thread stops it. Subclasses change recorded() to stay out of the table and the
 * broadcast.
 */
package com.bm.music.download;

import android.content.Context;

import com.bm.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一首歌的下载任务，由 DownloadManager 运行。文件存为 <saveDirPath>/<歌名>_<歌手>
 * （去掉首尾空白、"/" 换成 "_"、截到 100 字节，和界面查文件用的名字一致），
 * 下载中写到同名的 .part 文件，完成后改名；暂停后再开始时从 .part 的长度续传。
 */
public class DownloadTask implements Runnable {

    private final Context context;
    private final String id;
    private final String url;
    private final String fileName;
    private final String songId;
    private final String songindex;
    private final String songSinger;
    private final String saveDirPath;
    private final int downloadAuth;
    /**
     * Progress and status are written by the worker and read or set by UI and manager threads,
     * hence volatile.
     */
    private volatile long totalSize;
    private volatile long completedSize;
    private volatile int downloadStatus = DownloadStatus.DOWNLOAD_STATUS_INIT;

    protected DownloadTask(Builder b) {
        // The id is the song id, or the URL when none is given. A new task starts at zero bytes,
        // and a null downloadAuth becomes 0.
        this(b.context, b.songId != null ? b.songId : b.url, b.url, b.fileName, b.songId,
                b.songindex, b.songSinger, b.saveDirPath, b.totalSize, 0, b.downloadAuth == null ? 0 : b.downloadAuth);
    }

    DownloadTask(Context context, String id, String url, String fileName, String songId, String songindex,
                 String songSinger, String saveDirPath, long totalSize, long completedSize, int downloadAuth) {
        this.context = context.getApplicationContext();
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.songId = songId;
        this.songindex = songindex;
        this.songSinger = songSinger;
        this.saveDirPath = saveDirPath;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.downloadAuth = downloadAuth;
    }

    public String getId() {
        return id;
    }

    String getUrl() {
        return url;
    }

    /** 歌名 */
    public String getFileName() {
        return fileName;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongindex() {
        return songindex;
    }

    public String getSongSinger() {
        return songSinger;
    }

    String getSaveDirPath() {
        return saveDirPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    /** DownloadStatus 的值 */
    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /** 1 = 可以下载 */
    public int getDownloadAuth() {
        return downloadAuth;
    }

    /** 下载完成后的文件 */
    File getFile() {
        // Example: fileName " Song/A" and singer "B" join to " Song/A_B", trim to "Song/A_B" and
        // become "Song_A_B".
        return new File(saveDirPath, Util.subStringByBytes((fileName + "_" + songSinger).trim().replaceAll("/", "_"), 100));
    }

    File getPartFile() {
        return new File(getFile().getPath() + ".part");
    }

    /** 记在 downfile_info 里、完成时广播；缓存的任务不记 */
    boolean recorded() {
        // DownloadManager's save and finished read this to pick between the table-and-broadcast
        // path and the cache path.
        return true;
    }

    @Override
    public void run() {
        DownloadManager manager = DownloadManager.getInstance(context);
        if (downloadStatus != DownloadStatus.DOWNLOAD_STATUS_PREPARE) {
            return; // 排队时已暂停或取消
        }
        // Saved as downloading at once, so the row shows the running state before the connection
        // opens.
        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
        manager.save(this);
        HttpURLConnection conn = null;
        File part = getPartFile();
        try {
            part.getParentFile().mkdirs();
            // Example: a 1000-byte .part file sends "Range: bytes=1000-".
            long have = part.exists() ? part.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            // 206 keeps have for appending; any other code goes to the error path.
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0; // 服务器不支持续传，从头下
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // getContentLength is -1 when unknown, which leaves the earlier totalSize. With have
            // 1000 and 4000 more bytes, the total becomes 5000.
            long length = conn.getContentLength();
            if (length > 0) {
                totalSize = have + length;
            }
            completedSize = have;
            InputStream in = conn.getInputStream();
            // Appends only when resuming; a fresh or full-body response truncates the file.
            OutputStream out = new FileOutputStream(part, have > 0);
            try {
                byte[] buffer = new byte[8 * 1024];
                int n;
                // Status is checked before each read of up to 8 KB, so pause or cancel takes
                // effect within one buffer.
                while (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    completedSize += n;
                }
            } finally {
                out.close();
                in.close();
            }
            // Cancel skips finished(), because cancel() already removed the task and its row.
            if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_CANCEL) {
                part.delete();
                return;
            }
            if (downloadStatus != DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
                manager.save(this); // 暂停
                return;
            }
            // Covers servers that sent no length or a wrong one, so the final total equals the
            // bytes received.
            if (totalSize < completedSize || totalSize <= 0) {
                totalSize = completedSize;
            }
            File file = getFile();
            // Any earlier file of that name is removed before the rename.
            file.delete();
            if (!part.renameTo(file)) {
                throw new IOException("rename " + part);
            }
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_COMPLETED;
        } catch (IOException e) {
            e.printStackTrace();
            // An exception after a cancel is not recorded as an error.
            if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_CANCEL) {
                return;
            }
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only on completion or error; pause and cancel returned earlier.
        manager.finished(this);
    }

    /**
     * Only context and url are required; the other fields default to null or zero.
     */
    public static class Builder {
        private final Context context;
        private final String url;
        private String fileName;
        private String songId;
        private String songindex;
        private String songSinger;
        private String saveDirPath;
        private long totalSize;
        private Integer downloadAuth;

        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setSongId(String songId) {
            this.songId = songId;
            return this;
        }

        public Builder setSongindex(String songindex) {
            this.songindex = songindex;
            return this;
        }

        public Builder setSongSinger(String songSinger) {
            this.songSinger = songSinger;
            return this;
        }

        public Builder setSaveDirPath(String saveDirPath) {
            this.saveDirPath = saveDirPath;
            return this;
        }

        public Builder setTotalSize(long totalSize) {
            this.totalSize = totalSize;
            return this;
        }

        public Builder setDownloadAuth(Integer downloadAuth) {
            this.downloadAuth = downloadAuth;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
