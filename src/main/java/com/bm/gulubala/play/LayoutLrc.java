/*
 * Drives one play-page view: the song cover, the lyrics and a music-volume seek bar. The
 * constructor finds the child views, wires the seek bar to AudioManager.STREAM_MUSIC and registers
 * a volume-change receiver on the given context. The owner must therefore call
 * unMyregisterReceiver once when it is done with this object. getSongEntityLrc is the main entry:
 * it loads the cover from the network or, when offline, from a local pictures folder. It then
 * shows either timed lyrics in LrcView, parsed from a local lyric file, or plain lyric text in the
 * scroll view. The two NotNet methods show either form for a bare songId.
 */
package com.bm.gulubala.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.music.lrc.DefaultLrcParser;
import com.bm.music.lrc.LrcRow;
import com.bm.music.lrc.LrcView;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Constant;
import com.bm.util.Util;
import com.garteren.tool.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LayoutLrc {

    private TextView tv_lrc;
    private ScrollView sv;
    private Context context;
    private WebView wv_lrc;
    private ImageView img_songBg;
    private LrcView lrcview;
    public AudioManager audiomanage;// 音频管理器
    public SeekBar seekBar; // 音量拖动条

    private SongEntity songEntity;

    /**
     * Set to the stream's maximum volume by initVol.
     */
    int numCount = 0;

    /**
     * True only while the user is dragging the volume bar, between onStartTrackingTouch and
     * onStopTrackingTouch.
     */
    private boolean isScool = false;

    float scaleFactor = 8f;
    float radius = 20f;

    /**
     * Id of the last song passed to getSongEntityLrc; empty until then.
     */
    String songId = "";

    /**
     * Building an instance registers the volume receiver through initView and initVol, so each
     * instance needs one matching unMyregisterReceiver call.
     */
    public LayoutLrc(Context context, View view) {
        this.context = context;
        initView(view);
    }

    private void initView(View v) {
        tv_lrc = (TextView) v.findViewById(R.id.tv_lrc);
        sv = (ScrollView) v.findViewById(R.id.sv);
        wv_lrc = (WebView) v.findViewById(R.id.wv_lrc);
        // Color 0 makes the web view's background fully transparent.
        wv_lrc.setBackgroundColor(0);
        img_songBg = (ImageView) v.findViewById(R.id.img_songBg);
        lrcview = (LrcView) v.findViewById(R.id.lrcview);
        lrcview.setOnSeekToListener(onSeekToListener);
        lrcview.setOnLrcClickListener(onLrcClickListener);
        initViews(v);
        initVol(v);
    }

    private void initViews(View v) {
        seekBar = (SeekBar) v.findViewById(R.id.volume_seek); // 获取布局中的SeekBar组件
        // 设置SeekBar初始值

        audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        // The bar runs from 0 to the stream's maximum index, so a progress value can be passed
        // straight to setStreamVolume.
        seekBar.setMax(maxVolume);
        int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值

        seekBar.setProgress(currentVolume);
        // 注册SeekBar事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) // 如果是用户触发
                {
                    // Applies the dragged position, then sets the bar to the volume the stream
                    // actually reports.
                    audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress,

                            0);
                    int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
                    seekBar.setProgress(currentVolume);
                }
            }
        });
    }

    /**
     * Sets up the bar again with the same range and current value, records the maximum in
     * numCount, attaches a listener and registers the volume receiver.
     */
    private void initVol(View v) {
        seekBar = (SeekBar) v.findViewById(R.id.volume_seek); // 获取布局中的SeekBar组件
        // 设置SeekBar初始值

        audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值

        seekBar.setMax(maxVolume);
        numCount = maxVolume;
        seekBar.setProgress(currentVolume);
        // 注册SeekBar事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                isScool = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                isScool = true;
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {

                // Every progress change sets the music volume, including changes made in code
                // through setProgress; FLAG_PLAY_SOUND asks the system to play its volume feedback
                // sound.
                audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                        AudioManager.FLAG_PLAY_SOUND);

            }
        });
        // Listens for the system volume-change broadcast; the registration lasts until
        // unMyregisterReceiver is called.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(receiver, filter);
    }

    /**
     * 释放广播
     */
    public void unMyregisterReceiver() {
        // Call this once per instance, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                if (!isScool) {
                }

            }
        }
    };

    /**
     * entity must not be null. Its songId is kept for building the offline picture paths.
     */
    public void getSongEntityLrc(SongEntity entity) {
        this.songEntity = entity;
        songId = entity.songId;
        if (NetworkUtils.isConnected(context)) {
            ImageLoader.getInstance().displayImage(songEntity.songCoverLink, img_songBg,
                    App.getInstance().getSongImageOptions());
        } else {
            // Offline covers are named songId.png under Constant.DOWNLAOD_PATH. The
            // gulubala/pictures cache is used when FileUtil reports a file for this id, otherwise
            // gulubala/download/pictures; for example, songId 42 gives
            // .../gulubala/pictures/42.png.
            if (FileUtil.isFileHavePicsForCache(songId)) {
                ImageLoader.getInstance().displayImage("file:///"
                                + Constant.DOWNLAOD_PATH + "/gulubala/pictures/" + songId + ".png",
                        img_songBg, App.getInstance().getSongImageOptions());
            } else {
                ImageLoader.getInstance().displayImage("file:///"
                                + Constant.DOWNLAOD_PATH + "/gulubala/download/pictures/" + songId + ".png",
                        img_songBg, App.getInstance().getSongImageOptions());
            }
        }
        // The lyric link is only tested for emptiness here; the timed rows come from the local
        // lyric file.
        if (!TextUtils.isEmpty(entity.songLyricLink)) {
            lrcview.setVisibility(View.VISIBLE);
            wv_lrc.setVisibility(View.GONE);
            sv.setVisibility(View.GONE);
            setLrcData(songEntity.songId);
        } else if (!TextUtils.isEmpty(entity.songLyric)) {
            lrcview.setVisibility(View.GONE);
            wv_lrc.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
            // Newlines become <br /> because Html.fromHtml collapses plain line breaks; for
            // example, "a\nb" becomes "a<br />b" and still shows as two lines.
            tv_lrc.setText(Html.fromHtml(entity.songLyric.replace("\n", "<br />")));
        } else {
            lrcview.setVisibility(View.VISIBLE);
            lrcview.setVisibility(View.GONE);
            wv_lrc.setVisibility(View.GONE);
            sv.setVisibility(View.GONE);
            setLrcData(songEntity.songId);
        }
    }

    /**
     * Offline entry for timed lyrics: shows only LrcView and loads its rows from the local file.
     */
    public void setLrcDataNotNet(String songId) {
        lrcview.setVisibility(View.VISIBLE);
        wv_lrc.setVisibility(View.GONE);
        sv.setVisibility(View.GONE);
        setLrcData(songId);
    }

    /**
     * 脱网获取非歌词
     */
    public void setNoLrcNotNet(String songId) {
        lrcview.setVisibility(View.GONE);
        wv_lrc.setVisibility(View.GONE);
        sv.setVisibility(View.VISIBLE);
        setNoLrcData(songId);
    }

    LrcView.OnLrcClickListener onLrcClickListener = new LrcView.OnLrcClickListener() {

        @Override
        public void onClick() {
        }
    };

    LrcView.OnSeekToListener onSeekToListener = new LrcView.OnSeekToListener() {

        @Override
        public void onSeekTo(int progress) {
        }
    };

    public LrcView getLrcview() {
        return lrcview;
    }

    /**
     * 设置歌词数据
     */
    public void setLrcData(String songId) {
        // Does nothing for a null id. A null result from getLrcRows (no file, or a read error)
        // resets the view, while an empty list leaves whatever the view showed before.
        if (songId != null) {
            List<LrcRow> lrcRows = new ArrayList<LrcRow>();
            lrcRows = getLrcRows(songId);//内存卡
            if (lrcRows != null) {
                if (lrcRows.size() > 0) {
                    lrcview.setLrcRows(lrcRows);
                }
            } else {
                lrcview.reset();
            }
        }
    }

    public void setNoLrcData(String songId) {
        if (songId != null) {


            try {
                lrcview.setVisibility(View.GONE);
                wv_lrc.setVisibility(View.GONE);
                sv.setVisibility(View.VISIBLE);
                // Reads the whole lyric file as plain text. songId is appended directly to the
                // download lrc prefix, so id 42 gives .../gulubala/download/lrc42.
                String lrc = Util.readFile(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/gulubala/download/lrc" + songId);
                if (lrc == null || lrc == "") {
                    lrcview.setVisibility(View.GONE);
                    wv_lrc.setVisibility(View.GONE);
                    sv.setVisibility(View.VISIBLE);
                    tv_lrc.setText("");
                } else {
                    // Uses the same newline-to-<br /> conversion as the online plain-text path.
                    tv_lrc.setText(Html.fromHtml(lrc.replace("\n", "<br />")));
                }

            } catch (Exception e) {
                // Any failure while reading leaves the plain view shown with empty text.
                lrcview.setVisibility(View.GONE);
                wv_lrc.setVisibility(View.GONE);
                sv.setVisibility(View.VISIBLE);
                tv_lrc.setText("");
            }
        }
    }

    /**
     * Returns null when the file is missing or reading fails; otherwise returns the parser's rows
     * for the whole file.
     */
    public List<LrcRow> getLrcRows(String songId) {
        List<LrcRow> lrcList = null;
        InputStream is = null;
        try {
            is = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/gulubala/download/lrc" + songId);
        } catch (FileNotFoundException e) {
            // A missing file keeps LrcView as the visible lyric view; is stays null, so the
            // finally block skips reading.
            lrcview.setVisibility(View.VISIBLE);
            wv_lrc.setVisibility(View.GONE);
            sv.setVisibility(View.GONE);
        } finally {
            // Reading sits in finally and runs only after a successful open. readLine drops line
            // endings, so each line gets \n back before the full text goes to DefaultLrcParser.
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String str = null;
                try {
                    while ((str = br.readLine()) != null) {
                        sb.append(str + "\n");
                    }
                    lrcList = DefaultLrcParser.getIstance().getLrcRows(sb.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lrcList;
    }
}
