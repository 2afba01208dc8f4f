/*
 * Keeps one manager per application context that runs song downloads on a two-thread pool and
 * mirrors each recorded task into the downfile_info table. addDownloadTask and resume put a task
 * into currentTaskList and submit it. While running, the task calls back save(); at the end it
 * calls finished(), which writes the last row, drops the task from currentTaskList and broadcasts
 * on completion. pause and cancel change the status of the live task object, and its worker sees
 * that between reads and stops. Cache tasks share the pool but are tracked only in cacheTaskList
 * and never touch the table.
 */
package com.bm.music.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.app.App;
import com.bm.music.provider.MusicDB;
import com.bm.util.NetUtils;
import com.garteren.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 下载管理：任务在后台线程里下载，记录在 MusicDB 的 downfile_info 表（重启后仍在，未完成的变为暂停），
 * 一首下完时发广播 DOWN_BROADCAST。getCurrentTaskList 是正在下载（或排队）的任务，暂停的不在里面。
 */
public class DownloadManager {

    public static final String DOWN_BROADCAST = "android.intent.action.DOWNBROADCAST";

    private static DownloadManager sInstance;
    private final Context context;
    /**
     * Two threads, so at most two downloads, recorded or cache, transfer at once. Later
     * submissions wait in the pool's queue, still in PREPARE state.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Tasks queued or running, keyed by task id. The object here is the one its worker reads
     * status from, so pause and cancel must reach it through this map.
     */
    private final Map<String, DownloadTask> currentTaskList = new ConcurrentHashMap<String, DownloadTask>();
    private final Map<String, DownloadTask> cacheTaskList = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * Last Future submitted per id, so resume can tell whether an earlier worker for the same id
     * is still finishing.
     */
    private final Map<String, Future<?>> workers = new ConcurrentHashMap<String, Future<?>>();

    /**
     * A new manager is made when the application context differs, which reruns the constructor's
     * status reset.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new DownloadManager(app);
        }
        return sInstance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        // 上次没下完的任务不会自己继续
        ContentValues cv = new ContentValues();
        cv.put("status", DownloadStatus.DOWNLOAD_STATUS_PAUSE);
        // Rows left in prepare, start or downloading have no worker behind them once a new manager
        // is built, so they read as paused until resume is called.
        db().update("downfile_info", cv, "status in (?,?,?)", new String[]{
                "" + DownloadStatus.DOWNLOAD_STATUS_PREPARE, "" + DownloadStatus.DOWNLOAD_STATUS_START,
                "" + DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING});
    }

    private SQLiteDatabase db() {
        return MusicDB.getInstance(context).getWritableDatabase();
    }

    public void addDownloadTask(DownloadTask task) {
        // An id already in flight is ignored; wifiOnly also shows a toast when it refuses.
        if (currentTaskList.containsKey(task.getId()) || wifiOnly()) {
            return;
        }
        task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PREPARE);
        // CONFLICT_REPLACE overwrites any earlier row with the same id, for example a paused or
        // errored one, with this task's values.
        db().insertWithOnConflict("downfile_info", null, values(task), SQLiteDatabase.CONFLICT_REPLACE);
        currentTaskList.put(task.getId(), task);
        workers.put(task.getId(), executor.submit(task));
    }

    public void addDownloadTaskForCache(DownloadTaskForCache task) {
        // Skipped when the cache file already exists. Nothing is written to the table and no
        // Future is kept.
        if (cacheTaskList.containsKey(task.getId()) || task.getFile().exists()) {
            return;
        }
        task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PREPARE);
        cacheTaskList.put(task.getId(), task);
        executor.submit(task);
    }

    /** 设置了仅WiFi联网而当前是移动网络：不下载 */
    private boolean wifiOnly() {
        if (SharedPreferencesHelper.getBoolean("isWifi") && "mobile".equals(NetUtils.getNetworkTypeName(context))) {
            App.toast("已开启仅WiFi联网，请连接WiFi后下载");
            return true;
        }
        return false;
    }

    /** 未完成的下载（含暂停、出错的） */
    public List<DownloadTask> loadDownloadingTaskFromDB() {
        return load("status<>?");
    }

    public List<DownloadTask> loadDownloadCompletedTaskFromDB() {
        return load("status=?");
    }

    /**
     * Every query binds the completed status as its only argument, so where must hold exactly one
     * placeholder comparing status.
     */
    private List<DownloadTask> load(String where) {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        Cursor c = db().rawQuery("select * from downfile_info where " + where,
                new String[]{"" + DownloadStatus.DOWNLOAD_STATUS_COMPLETED});
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public Map<String, DownloadTask> getCurrentTaskList() {
        return currentTaskList;
    }

    /**
     * Prefers the live object from currentTaskList so callers see in-memory progress. Otherwise it
     * builds a detached copy from the table, or returns null if no row has this id.
     */
    public DownloadTask getTaskById(String id) {
        DownloadTask task = currentTaskList.get(id);
        if (task != null) {
            return task;
        }
        Cursor c = db().rawQuery("select * from downfile_info where id=?", new String[]{id});
        try {
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    public void pause(DownloadTask task) {
        if (task == null) {
            return;
        }
        // With the id removed, the worker's own save after it stops still writes. A later resume
        // registers a fresh object, and from then on writes from this old one are blocked.
        DownloadTask running = currentTaskList.remove(task.getId());
        if (running != null) {
            // The caller's object may be a copy from a table lookup; the status must be set on the
            // one the worker is polling.
            task = running;
        }
        task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PAUSE);
        save(task);
    }

    /** 开始或继续一个未完成的下载 */
    public void resume(String id) {
        if (currentTaskList.containsKey(id) || wifiOnly()) {
            return;
        }
        DownloadTask task = getTaskById(id);
        if (task == null || task.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
            return;
        }
        // Progress is taken from the .part file that run() appends to, not from the table value.
        if (task.getPartFile().exists()) {
            task.setCompletedSize(task.getPartFile().length());
        }
        task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PREPARE);
        save(task);
        currentTaskList.put(id, task);
        final Future<?> previous = workers.get(id);
        // No earlier worker, or one that has finished: submit directly.
        if (previous == null || previous.isDone()) {
            workers.put(id, executor.submit(task));
            return;
        }
        // The old worker is still running after a pause, so a separate thread waits for it to exit
        // before submitting, and two workers never write the same .part file at once.
        final DownloadTask next = task;
        FutureTask<Void> chain = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    previous.get();
                } catch (ExecutionException ignored) {
                }
                // Re-read after the old worker stopped, since it may have appended bytes after the
                // first read above.
                if (next.getPartFile().exists()) {
                    next.setCompletedSize(next.getPartFile().length());
                }
                // Blocks until the new run ends, so chain counts as done only then and the isDone
                // check above stays accurate.
                executor.submit(next).get();
                return null;
            }
        });
        workers.put(id, chain);
        new Thread(chain).start();
    }

    /** 取消并删掉记录和没下完的文件；下完的文件由调用方删（MusicUtils.delFile） */
    public void cancel(String id) {
        // Looked up before removal so the live object gets CANCEL, which makes its worker leave
        // the read loop and delete the .part file itself.
        DownloadTask task = getTaskById(id);
        currentTaskList.remove(id);
        if (task == null) {
            return;
        }
        task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_CANCEL);
        db().delete("downfile_info", "id=?", new String[]{id});
        // Also covers tasks with no running worker.
        task.getPartFile().delete();
    }

    /** 任务保存进度和状态（只更新已有的记录，取消后的不再写回） */
    void save(DownloadTask task) {
        // Writes only when no task is registered under this id or this very object is. A worker
        // from before a pause-and-resume thus cannot overwrite the newer task's row, and after
        // cancel the update matches no row.
        DownloadTask current = currentTaskList.get(task.getId());
        if (task.recorded() && (current == null || current == task)) {
            db().update("downfile_info", values(task), "id=?", new String[]{task.getId()});
        }
    }

    /** 任务结束（完成或出错） */
    void finished(DownloadTask task) {
        // Cache tasks only leave cacheTaskList, so the same id can be cached again.
        if (!task.recorded()) {
            cacheTaskList.remove(task.getId());
            return;
        }
        save(task);
        // The two-argument remove drops the entry only if it still maps to this object, leaving a
        // newer resumed task in place.
        currentTaskList.remove(task.getId(), task);
        if (task.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
            // Scoped to this package and sent only on completion, not on error.
            context.sendBroadcast(new Intent(DOWN_BROADCAST).setPackage(context.getPackageName()));
        }
    }

    private static ContentValues values(DownloadTask task) {
        ContentValues cv = new ContentValues();
        cv.put("id", task.getId());
        cv.put("song_id", task.getSongId());
        // The songMindes column holds getSongindex.
        cv.put("songMindes", task.getSongindex());
        cv.put("file_name", task.getFileName());
        cv.put("song_singer", task.getSongSinger());
        cv.put("url", task.getUrl());
        cv.put("save_dir", task.getSaveDirPath());
        cv.put("completed_size", task.getCompletedSize());
        cv.put("total_size", task.getTotalSize());
        cv.put("status", task.getDownloadStatus());
        cv.put("download_auth", task.getDownloadAuth());
        return cv;
    }

    private DownloadTask fromCursor(Cursor c) {
        // Rebuilds a detached task with the stored progress; it is not added to currentTaskList.
        DownloadTask task = new DownloadTask(context, c.getString(c.getColumnIndex("id")), c.getString(c.getColumnIndex("url")),
                c.getString(c.getColumnIndex("file_name")), c.getString(c.getColumnIndex("song_id")),
                c.getString(c.getColumnIndex("songMindes")), c.getString(c.getColumnIndex("song_singer")),
                c.getString(c.getColumnIndex("save_dir")), c.getLong(c.getColumnIndex("total_size")),
                c.getLong(c.getColumnIndex("completed_size")), c.getInt(c.getColumnIndex("download_auth")));
        task.setDownloadStatus(c.getInt(c.getColumnIndex("status")));
        return task;
    }
}
