/*
 * Background service that pauses playback after a chosen number of minutes. Each start reads the
 * "time" extra: an empty or absent value stops the service, and any other value cancels the
 * earlier countdown and schedules a new task on the shared timer. When the task fires, it pauses
 * music only if isTimer is still set, then sets isDS and stops the service; onDestroy then cancels
 * the task and removes the saved time.
 */
package com.bm.gulubala.mime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bm.app.App;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.util.HandlerUtil;
import com.garteren.tool.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class TimeService extends Service{
    /**
     * Static so every onStartCommand reuses one Timer.
     */
    static Timer timer = null;
    /** 正在等的那次定时：新的选择或"不开启"（停止服务）取消它 */
    static TimerTask task = null;

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a restart under the default sticky return value can deliver, is
        // treated as no time.
        String time=intent != null ? intent.getStringExtra("time") : null;
        Log.e("设置的时间","onStartCommand: "+time);
        System.out.println("定时time=" + time);
        long period = 1000 * 60 * 60 * 24; //每24小时执行一次
        if (TextUtils.isEmpty(time)) {
            stopSelf();
        }else {
            // Minutes become milliseconds in int arithmetic, so "30" gives 1,800,000. A
            // non-numeric string throws NumberFormatException.
            int delay = Integer.valueOf(time)*60*1000;
            if (timer == null) {
                timer = new Timer();
            }
            if (task != null) {
                task.cancel();
            }
            timer.schedule(task = new TimerTask() {

                @Override
                public void run() {
                    // Playback pauses only while isTimer is still true.
                    if (SharedPreferencesHelper.getBoolean("isTimer")) {
                        HandlerUtil.getInstance(App.getInstance()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 只暂停：已经停了的不要又放起来
                                if (MusicPlayer.isPlaying()) {
                                    MusicPlayer.playOrPause();
                                }
                            }
                        },60);
                    }

                    SharedPreferencesHelper.saveBoolean("isDS",true);
                    stopSelf();
                }
            }, delay, period);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel();
        }
        SharedPreferencesHelper.remove("time");
        super.onDestroy();
    }
}
