package com.bm.gulubala.play.adapter;

import android.view.View;

import com.bm.base.adapter.CustomPagerAdapter;

import java.util.List;

/**
 * 播放页的三页：歌词、播放、歌曲信息。
 */
public class PlayPagerAdapter extends CustomPagerAdapter {

    public PlayPagerAdapter(List<View> views) {
        super(views);
    }
}
