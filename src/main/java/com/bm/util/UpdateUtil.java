/*
 * Downloads an update package and hands it to the system installer. showDialog shows a progress
 * dialog and starts a worker thread that streams the file into the external cache folder and posts
 * progress to the main thread. The result is posted there too: the dialog closes and, on success,
 * install opens the installer and sends message 2 to the caller's handler. The cancel button only
 * sets a flag that the download loop checks.
 */
package com.bm.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bm.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：带进度框下载新版本的安装包，下完交给系统安装程序，并向调用方的 handler 发 2（关闭当前页）。
 */
public class UpdateUtil {

    private Context context;
    private Handler handler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;
    /**
     * Set on the main thread and read by the worker, hence volatile.
     */
    private volatile boolean cancelled = false;

    public UpdateUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void showDialog(final String url) {
        dialog = new ProgressDialog(context);
        dialog.setTitle("正在下载新版本");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // Back presses and outside taps don't close the dialog.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                cancelled = true;
            }
        });
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
    }

    private void download(String url) {
        final File file = new File(context.getExternalCacheDir(), "gulubala.apk");
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // This is -1 when the server sends no length, and then no progress is shown.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while (!cancelled && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // For example, 1,250,000 of 5,000,000 bytes gives 25.
                        final int progress = (int) (done * 100 / total);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setProgress(progress);
                            }
                        });
                    }
                }
                // Success requires that the loop ended at the end of the stream. A cancelled loop
                // leaves the file unfinished and ok false.
                ok = !cancelled;
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean success = ok;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (success) {
                    install(file);
                } else if (!cancelled) {
                    App.toast("下载失败，请稍后再试");
                }
            }
        });
    }

    private void install(File file) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider".
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read permission lets the installer open the content URI, and NEW_TASK allows
        // starting it from a context that isn't an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        handler.sendEmptyMessage(2);
    }
}
