/*
 * Runs the launch screen and decides whether to play a welcome voice clip before moving on to the
 * guide or the main screen. onCreate checks the network first. Offline, it plays a saved clip or
 * leaves at once. Online, initMusicForFIle looks for welcome.mp3 under the download directory and
 * either plays it or asks the server for a greeting through getGreetings, whose URL the SaveImage
 * task downloads before playback. Nearly every path ends in tigo, reached when playback completes,
 * fails or is skipped; only the voice-off branch opens MainAc itself. The shared "isVoice"
 * preference gates playback in both initMusicForFIle and initMusic.
 */
package com.bm.gulubala;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.entity.User;
import com.bm.music.util.MusicUtils;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Constant;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class StartAc extends Activity {
    private final int SPLASH_DISPLAY_LENGHT = 2000; // 延迟2秒
    /**
     * Key in this activity's own preferences (getPreferences, not the shared helper) that records
     * a finished first launch; tigo reads it to choose GuideAc or MainAc.
     */
    final String INITIALIZED = "initialized";
    /**
     * Player created anew by each initMusic call; its completion listener moves the app on to the
     * next screen.
     */
    private MediaPlayer mp3;
    private String someString;
    private Context context;
    /**
     * Local copy of the "isVoice" preference; it starts true so a first run, with nothing stored
     * yet, plays the greeting.
     */
    private boolean voiceIsPlayOrNot = true;
    SongEntity se = new SongEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_start);
        this.context = this;
        // When this activity is not the task root but was started by a launcher MAIN intent, the
        // app already has a running task; finishing here returns the user to that task instead of
        // replaying the splash on top of it. Other non-root starts continue normally.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // Offline, no greeting can be fetched, so only a "welcome" file that FileUtil reports is
        // played; without one the screen is left straight away through tigo.
        if (!NetworkUtils.isConnected(context)) {
            if (FileUtil.isFileHaveGLBL("welcome")) {
                initMusic();
            } else {
                tigo();
            }
        } else {
            // Online, initMusicForFIle chooses between playing a saved clip and fetching a new
            // one.
            initMusicForFIle();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    public void initMusicForFIle() {
        // Clears the "nomore" flag on every online start, before any branch can return.
        SharedPreferencesHelper.saveBoolean("nomore", false);
        // A missing "isVoice" key means first use; the else branch stores true so later starts
        // read a real value.
        if (SharedPreferencesHelper.contain("isVoice")) {
            voiceIsPlayOrNot = SharedPreferencesHelper.getBoolean("isVoice");
            if (voiceIsPlayOrNot) {
                // welcome.mp3 is matched by its full path string, so an mp3 with any other name in
                // the folder is ignored. If the folder does not exist, listFiles returns null and
                // the greeting is fetched instead.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File file = new File(Constant.DOWNLAOD_PATH + "/glbl/");
                    String filePath = Constant.DOWNLAOD_PATH + "/glbl/welcome.mp3";
                    File files[] = file.listFiles();
                    if (files != null && files.length > 0) {
                        // welcome.mp3 is played if it is in the folder. Otherwise the greeting
                        // is downloaded once.
                        for (int i = 0; i < files.length; i++) {
                            // 如何判断是mp3文件
                            if (files[i].getName().endsWith("mp3")) {
                                String strFileName = files[i].getAbsolutePath();
                                if (filePath.equals(strFileName)) {
                                    // 存在则播放
                                    initMusic();
                                    return;
                                }
                            }
                        }
                        // 不存在则下载
                        getGreetings();
                    } else {
                        getGreetings();
                    }

                } else {
                    File file = new File(Constant.DOWNLAOD_PATH + "/glbl/");
                    String filePath = Constant.DOWNLAOD_PATH + "/glbl/welcome.mp3";
                    File files[] = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            // 如何判断是mp3文件
                            if (files[i].getName().endsWith("mp3")) {
                                String strFileName = files[i].getAbsolutePath();
                                if (filePath.equals(strFileName)) {
                                    // 存在则播放
                                    initMusic();
                                    return;
                                }
                            }
                        }
                        // 不存在则下载
                        getGreetings();
                    } else {
                        getGreetings();
                    }
                }
            } else {
                // With the voice turned off, MainAc opens directly.
                Intent intent = new Intent(StartAc.this, MainAc.class);
                startActivity(intent);
                finish();
            }
        } else {
            // First run: voice defaults to on and is saved, then the same welcome.mp3 lookup runs
            // as in the branch above.
            voiceIsPlayOrNot = true;
            SharedPreferencesHelper.saveBoolean("isVoice", voiceIsPlayOrNot);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(Constant.DOWNLAOD_PATH + "/glbl/");
                String filePath = Constant.DOWNLAOD_PATH + "/glbl/welcome.mp3";
                File files[] = file.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // 如何判断是mp3文件
                        if (files[i].getName().endsWith("mp3")) {
                            String strFileName = files[i].getAbsolutePath();
                            if (filePath.equals(strFileName)) {
                                // 存在则播放
                                initMusic();
                                return;
                            }
                        }
                    }
                    // 不存在则下载
                    getGreetings();
                } else {
                    getGreetings();
                }
            } else {
                File file = new File(Constant.DOWNLAOD_PATH + "/glbl/");
                String filePath = Constant.DOWNLAOD_PATH + "/glbl/welcome.mp3";
                File files[] = file.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // 如何判断是mp3文件
                        if (files[i].getName().endsWith("mp3")) {
                            String strFileName = files[i].getAbsolutePath();
                            if (filePath.equals(strFileName)) {
                                // 存在则播放
                                initMusic();
                                return;
                            }
                        }
                    }
                    // 不存在则下载
                    getGreetings();
                } else {
                    getGreetings();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 with its first permission granted starts a scan of local music through
        // MusicUtils.queryMusic.
        if (0 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MusicUtils.queryMusic(StartAc.this, 3).size();
            }
        }

    }

    /**
     * Leaves the splash screen. While INITIALIZED is false (first run) GuideAc opens, and on later
     * starts MainAc opens. The flag is written true after either choice and committed
     * synchronously before finish, so the guide appears only until these preferences hold the
     * flag.
     */
    private void tigo() {
        SharedPreferences myPrefs = this.getPreferences(MODE_PRIVATE);
        boolean hasPreferences = myPrefs.getBoolean(INITIALIZED, false);
        if (hasPreferences) {
            Log.e("跳转到主页面", "initMusicForFIle: ");
            Intent intent = new Intent(StartAc.this, MainAc.class);
            startActivity(intent);
        } else {
            someString = "some default value";
            Intent intent = new Intent(StartAc.this, GuideAc.class);
            startActivity(intent);
        }
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean(INITIALIZED, true);
        editor.putString("someString", someString);
        editor.commit();
        finish();
    }

    /**
     * Shared end point of the offline path, the found-file path and the finished download, so the
     * "isVoice" check is repeated here.
     */
    private void initMusic() {
        mp3 = new MediaPlayer();
        if (SharedPreferencesHelper.getBoolean("isVoice")) {
            try {
                // tigo runs only when playback completes, so the splash stays up for the length of
                // the clip. If Util.playMusic throws IOException, the screen is left at once.
                Util.playMusic(context, mp3, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        tigo();
                        Log.e("tigo10", "tigo:被调用 ");
                    }
                });
            } catch (IOException e) {
                tigo();
            }
        } else {
            tigo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK is told of each resume and pause so its tracking follows this activity's
        // lifecycle; the calls here and in onPause come as a pair.
        JPushInterface.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(context);
    }

    public void getGreetings() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The request carries an empty parameter map. A reply with a non-empty greetingsPath
        // starts the download. Missing data, an empty path or an error all go straight to tigo,
        // and the error case also toasts its message.
        UserManager.getInstance().getGreetings(context, map, new ServiceCallback<CommonResult<User>>() {
            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                if (obj.data != null) {
                    // A null or empty greetingsPath is treated as "no greeting".
                    if (obj.data.greetingsPath != null && obj.data.greetingsPath.length() > 0) {
                        downloadMp3(obj.data.greetingsPath);
                    } else {
                        tigo();
                    }
                } else {
                    tigo();
                }
            }

            @Override
            public void error(String msg) {
                App.toast(msg);
                tigo();
            }
        });
    }

    /**
     * 下载欢迎语音到sd卡
     */
    public void downloadMp3(String path) {
        // Each call starts a new SaveImage task with the greeting URL as its only parameter.
        SaveImage saveImage = new SaveImage();
        saveImage.execute(path);
    }

    /**
     * Downloads the greeting URL to welcome.mp3 off the main thread and returns a message string;
     * onPostExecute then chooses playback or exit by looking for the failure marker in that
     * string.
     */
    private class SaveImage extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                File sdcard;
                // Uses the download directory on mounted external storage and otherwise a fixed
                // app-internal path, creating the directory when it is missing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    sdcard = new File(Constant.DOWNLAOD_PATH + "/glbl/");
                } else {
                    sdcard = new File("/data/data/com.bm.glbl/glbl/");
                }
                if (!sdcard.exists()) {
                    sdcard.mkdirs();
                }
                String fileName = "welcome.mp3";
                // The file name is fixed, so a new download overwrites any earlier welcome.mp3 in
                // the chosen directory.
                File file = new File(sdcard, fileName);
                int lenghtOfFile = 0;
                InputStream is = null;
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                // Only an HTTP 200 reply sets the stream. Any other status leaves is null, so the
                // first read throws and the catch returns the failure text.
                int code = conn.getResponseCode();
                if (code == 200) {
                    lenghtOfFile = conn.getContentLength();
                    is = conn.getInputStream();
                }
                int len = 0;
                int total = 0;
                // Copies in 4 KB chunks. The percent is the running total over Content-Length: for
                // example, 8192 of 16384 bytes gives (int)(0.5 * 100) = 50.
                byte[] b = new byte[1024 * 4];
                FileOutputStream fos = new FileOutputStream(file);
                while ((len = is.read(b)) != -1) {
                    fos.write(b, 0, len);
                    total += len;
                    // 下载的百分比应该是当前下载的大小除以总大小
                    int percent = (int) ((float) total / lenghtOfFile * 100);
                    publishProgress(percent);
                }
                fos.close();
                result = "已保存至：" + file.getAbsolutePath();
            } catch (Exception e) {
                result = "保存失败！" + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The success text starts with 已保存至 and the failure text with 保存失败, so the substring
            // 失败 tells them apart. On success, initMusic plays the saved clip.
            if (result.contains("失败")) {
                tigo();
            } else {
                initMusic();
            }
        }
    }

}
