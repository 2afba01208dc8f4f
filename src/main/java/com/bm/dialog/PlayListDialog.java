/*
 * Shows the current play queue in a bottom dialog. Tapping a row starts that song through
 * MusicPlayer and opens PlayAc. The left icon hands mode switching to the owner's OnUpdatePlay
 * callback, and the right text asks for confirmation before clearing the queue. The adapter's
 * per-row delete taps arrive in onSeckillClick, and the confirmation's message 2 arrives in the
 * handler; both go to delPlayList, which removes entries from mList, the PlaylistsManager store
 * and the player queue together. mList holds the caller's list by reference, so removals are seen
 * by whoever passed it in. Dragging the window down far enough dismisses it.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.adapter.PlayListAdapter;
import com.bm.entity.SongEntity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.info.MusicInfo;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.HandlerUtil;
import com.bm.util.Util;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayListDialog extends Dialog implements
        PlayListAdapter.OnSeckillClick {
    static final String TAG = PlayListDialog.class.getSimpleName();

    private Context mContext;
    private TextView tv_center;// 播放列表数量
    private TextView tv_right;// 清空播放列表
    private ImageView ib_left;// 播放模式
    private ListView lv_play;
    PlayListAdapter adapter;
    /**
     * Placeholder until the constructor replaces it with the caller's list; onCreate and
     * delPlayList read and change that same list object.
     */
    List<SongEntity> mList = new ArrayList<SongEntity>();// 播放列表数据
    private boolean autoHide = false;

    /**
     * Sets the slide-up animation, bottom-centred gravity and cancel-on-outside-touch on the
     * window here, before onCreate inflates the content.
     */
    public PlayListDialog(Context context, List<SongEntity> list) {
        super(context, R.style.MyDialog);
        // 设置显示动画，可在style声明res，也可自定义
        getWindow().getAttributes().windowAnimations = R.style.SlideUpDialogAnimation;
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wl);
        mContext = context;
        mList = list;
        setCanceledOnTouchOutside(true);
    }

    /**
     * startY is the finger's last y position and moveY is the delta of the latest move;
     * onTouchEvent uses both to follow the drag and, on release, to judge its direction.
     */
    float startY;
    /**
     * Store of persisted playlist entries; every removal in delPlayList deletes the song here as
     * well as from the player queue and mList.
     */
    PlaylistsManager playManager = new PlaylistsManager(mContext);
    float moveY = 0;

    /**
     * Callback the owner supplies to change the play mode; it receives the mode icon so it can
     * redraw it.
     */
    public interface OnUpdatePlay {
        void onUpdatePlay(ImageView iView);
    }

    private OnUpdatePlay onUpdatePlay;

    public void setOnUpdatePlay(OnUpdatePlay onUpdatePlay) {
        this.onUpdatePlay = onUpdatePlay;
    }

    /**
     * Sizes the root view to the full screen width and half the screen height, so a 1080x1920
     * display gives a 1080x960 panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play);
        View root = findViewById(R.id.root);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.height = getContext().getResources().getDisplayMetrics().heightPixels / 2;
        root.setLayoutParams(lp);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_right = (TextView) findViewById(R.id.tv_right);
        ib_left = (ImageView) findViewById(R.id.ib_left);
        lv_play = (ListView) findViewById(R.id.lv_play);
        lv_play.setSelected(true);

        tv_center.setText("播放列表(" + mList.size() + ")");
        adapter = new PlayListAdapter(mContext, mList, lv_play);
        lv_play.setAdapter(adapter);
        // The first fill passes -1 and false as position and flag, while row taps later pass the
        // tapped position and true.
        adapter.notifi(mList, -1, false);
        adapter.setOnSeckillClick(PlayListDialog.this);
        updatePlaymode(ib_left);
        // Scrolls to the first row that is the current song; the break stops at the first match,
        // and nothing scrolls if none matches.
        for (int i = 0; i < mList.size(); i++) {
            if (MusicPlayer.isCurrentSong(mList.get(i).songId)) {
                lv_play.setSelection(i);
                break;
            }
        }
        lv_play.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping the song already playing only moves the adapter highlight. Any other row
                // restarts the whole list from that position, and only if playMusicAll returns
                // true are the refresh flags saved, PlayAc launched and the highlight moved.
                boolean isPlay = MusicPlayer
                        .isCurrentSong(mList.get(position).songId);
                if (!isPlay) {
                    if (MusicPlayer.playMusicAll(mContext, null, mList, 0, position)) {
                        SharedPreferencesHelper.saveBoolean("isRefreshId", true);
                        SharedPreferencesHelper.saveBoolean("changerSong", true);
                        SharedPreferencesHelper.saveBoolean("addPoint", true);
                        Intent intent = new Intent(mContext, PlayAc.class);
                        mContext.startActivity(intent);
                        adapter.notifi(mList, position, true);
                    }
                } else {
                    adapter.notifi(mList, position, true);
                }
            }
        });
        ib_left.setOnClickListener(new View.OnClickListener() {
            // 切换播放模式
            @Override
            public void onClick(View v) {
                // Mode switching is left to the owner's callback, which gets the icon to update.
                onUpdatePlay.onUpdatePlay(ib_left);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the handler and the code 2 to the confirmation dialog; the handler's case
                // 2 then clears the list.
                UtilDialog.dialogTwoBtnOneMsg(mContext, "确定要清空播放列表？",
                        "确定", "取消", handler, 2);
            }
        });

    }

    /**
     * 根据播放模式更新图标
     *
     * @param iView
     */
    private void updatePlaymode(ImageView iView) {
        // A shuffle mode of 1 takes precedence over the repeat mode. Repeat modes other than 2 and
        // 1 leave the icon as it was.
        if (MusicPlayer.getShuffleMode() == 1) {
            iView.setImageResource(R.drawable.btn_repeat_shun);
        } else {
            switch (MusicPlayer.getRepeatMode()) {
                case 2:
                    iView.setImageResource(R.drawable.btn_repeat_xun);
                    break;
                case 1:
                    iView.setImageResource(R.drawable.btn_repeat_dan);
                    break;
            }
        }
    }

    /**
     * 删除播放列表（2：删除单曲，1：清空）
     *
     * @param tagType
     */
    private void delPlayList(final int tagType, final int position) {
        MusicInfo info = null;
        if (tagType == 2) {//点击删除某个item
            final boolean isPlay = MusicPlayer.isCurrentSong(mList
                    .get(position).songId);
            // Builds a file name from "title_singer", trimmed, with slashes replaced by
            // underscores and cut by Util.subStringByBytes to 100; for example, title "A/B" with
            // singer "C" gives "A_B_C".
            String path = Util.subStringByBytes(((mList.get(position).songTitle + "_" + mList
                            .get(position).songSinger).trim())
                    .replaceAll("/", "_"), 100);
            // A local MusicInfo is looked up only when that file exists in the download location
            // ("down") or the cache ("nodown"); otherwise info stays null.
            if (FileUtil.isFileHave(path) || FileUtil.isFileHaveForCache(path)) {
                if (FileUtil.isFileHave(path)) {
                    info = MusicPlayer.isLocalMusicForListDel(mContext, mList
                            .get(position).songTitle + "_" + mList.get(position).songSinger, "down");
                } else {
                    info = MusicPlayer.isLocalMusicForListDel(mContext, mList
                            .get(position).songTitle + "_" + mList.get(position).songSinger, "nodown");
                }
            }
            // A final copy lets the delayed Runnable below read the lookup result.
            final MusicInfo info2 = info;
            // currentDelId holds the deleted song's id only when a local file was found; otherwise
            // it is reset to null.
            if (info != null) {
                SharedPreferencesHelper.saveString("currentDelId", mList
                        .get(position).songId);
            } else {
                SharedPreferencesHelper.saveString("currentDelId", null);
            }
            if (isPlay) {
                if (MusicPlayer.isPlaying()) {
                    // Removing the only song while it plays tears everything down: queue and store
                    // are cleared, PlayAc finishes, playback is paused after 60 ms, the user's
                    // playCount is reset to "0", and the early return skips the shared tail below.
                    if (mList.size() == 1) {
                        playManager.deleteMusic(mContext,
                                Long.valueOf(mList.get(position).songId));
                        MusicPlayer.removeTrack(Long
                                .valueOf(mList.get(position).songId));
                        mList.remove(position);
                        MusicPlayer.clearQueue();
                        playManager.deleteAll();
                        adapter = new PlayListAdapter(mContext, mList, lv_play);
                        lv_play.setAdapter(adapter);
                        adapter.setOnSeckillClick(PlayListDialog.this);

                        PlayAc.intances.finish();
                        HandlerUtil.getInstance(App.getInstance()).postDelayed(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        if (MusicPlayer.isPlaying()) {
                                            MusicPlayer.playOrPause();
                                        }
                                    }
                                }, 60);
                        User user = App.getInstance().getUser_2();
                        if (user != null) {
                            user.playCount = "0";
                            App.getInstance().setUser(user);
                        }
                        dismiss();
                        return;

                    } else if (MusicPlayer.getQueueSize() == 0) {
                        App.toast("歌单为空");
                    } else {
                        // The entity is captured instead of the index because the Runnable runs
                        // 396 ms later; indexOf finds the row again then, and the Runnable quits
                        // if the song has gone.
                        final SongEntity song = mList.get(position);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                final int position = mList.indexOf(song);
                                if (position < 0) {
                                    return;
                                }

                                // In each mode branch, MusicPlayer.next() runs before the removal,
                                // so the player has moved off the song before it is deleted.
                                if (MusicPlayer.getShuffleMode() == 1) {
                                    MusicPlayer.next();
                                    if (mList.size() > 0) {
                                        // When local info exists, the queue removal uses
                                        // info2.songId, so mList can be removed first. In the else
                                        // branch removeTrack reads the id from mList, so the list
                                        // removal must come last.
                                        if (info2 != null) {
                                            playManager.deleteMusic(
                                                    mContext,
                                                    Long.valueOf(mList.get(
                                                            position).songId));
                                            mList.remove(position);
                                            MusicPlayer.removeTrack(info2.songId);
                                        } else {
                                            playManager.deleteMusic(
                                                    mContext,
                                                    Long.valueOf(mList.get(
                                                            position).songId));
                                            MusicPlayer
                                                    .removeTrack(Long
                                                            .valueOf(mList.get(
                                                                    position).songId));
                                            mList.remove(position);
                                        }
                                    }
                                    adapter = new PlayListAdapter(mContext,
                                            mList, lv_play);
                                    lv_play.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // Highlights the row matching the player's new song id; the
                                    // loop does not break, so the last match wins.
                                    for (int i = 0; i < mList.size(); i++) {
                                        if (mList
                                                .get(i)
                                                .songId
                                                .equals(MusicPlayer.getSongId())) {
                                            adapter.notifi(mList, i, true);
                                            lv_play.setSelection(i);
                                        }
                                    }
                                    adapter.setOnSeckillClick(PlayListDialog.this);
                                    tv_center.setText("播放列表(" + mList.size() + ")");
                                } else if (MusicPlayer.getRepeatMode() == 1)/* 单曲循环 */{
                                    // Repeat mode is switched to 2 only around next() and set back
                                    // to 1 after the removal.
                                    MusicPlayer
                                            .setRepeatMode(2);
                                    MusicPlayer.next();
                                    if (mList.size() > 0) {
                                        if (info2 != null) {
                                            playManager.deleteMusic(
                                                    mContext,
                                                    Long.valueOf(mList.get(
                                                            position).songId));
                                            MusicPlayer.removeTrack(info2.songId);
                                            mList.remove(position);
                                        } else {
                                            playManager.deleteMusic(
                                                    mContext,
                                                    Long.valueOf(mList.get(
                                                            position).songId));
                                            MusicPlayer
                                                    .removeTrack(Long
                                                            .valueOf(mList.get(
                                                                    position).songId));
                                            mList.remove(position);
                                        }
                                    }
                                    MusicPlayer
                                            .setRepeatMode(1);
                                    // If the removed row was the last one, the list size now
                                    // equals the old position, so the adapter is rebuilt and row 0
                                    // highlighted. Otherwise that position now holds the following
                                    // song: with 5 rows, deleting index 4 highlights 0, and
                                    // deleting index 2 highlights the former index 3.
                                    if (mList.size() == position) {
                                        adapter = new PlayListAdapter(mContext,
                                                mList, lv_play);
                                        lv_play.setAdapter(adapter);
                                        adapter.notifi(mList, 0, true);
                                        adapter.setOnSeckillClick(PlayListDialog.this);
                                    } else {
                                        adapter.notifi(mList, position, true);
                                    }
                                    tv_center.setText("播放列表(" + mList.size() + ")");
                                } else if (MusicPlayer.getRepeatMode() == 2) {
                                    MusicPlayer.next();
                                    if (mList.size() > 0) {
                                        if (info2 != null) {
                                            playManager.deleteMusic(
                                                    mContext,
                                                    Long.valueOf(mList.get(
                                                            position).songId));
                                            MusicPlayer.removeTrack(info2.songId);
                                            mList.remove(position);
                                        } else {
                                            playManager.deleteMusic(
                                                    mContext,
                                                    Long.valueOf(mList.get(
                                                            position).songId));
                                            MusicPlayer
                                                    .removeTrack(Long
                                                            .valueOf(mList.get(
                                                                    position).songId));
                                            mList.remove(position);
                                        }
                                    }
                                    if (mList.size() == position) {
                                        adapter = new PlayListAdapter(mContext,
                                                mList, lv_play);
                                        lv_play.setAdapter(adapter);
                                        adapter.notifi(mList, 0, true);
                                        adapter.setOnSeckillClick(PlayListDialog.this);
                                    } else {
                                        adapter.notifi(mList, position, true);
                                    }
                                    tv_center.setText("播放列表(" + mList.size() + ")");
                                }
                                SharedPreferencesHelper.saveBoolean(
                                        "isRefreshId", true);// 播放
                                SharedPreferencesHelper.saveBoolean(
                                        "changerSong", true);// changerSong
                            }
                        }, 396);
                    }
                } else {
                    // A current song that is paused is removed at once without calling next(), and
                    // the adapter is rebuilt to highlight whatever the player reports as current.
                    SharedPreferencesHelper.saveBoolean("isRefreshId", true);// 播放
                    SharedPreferencesHelper.saveBoolean("changerSong", true);// changerSong
                    if (mList.size() > 0) {
                        if (info2 != null) {
                            playManager.deleteMusic(mContext,
                                    Long.valueOf(mList.get(position).songId));
                            MusicPlayer.removeTrack(info2.songId);
                            mList.remove(position);
                        } else {
                            playManager.deleteMusic(mContext,
                                    Long.valueOf(mList.get(position).songId));
                            MusicPlayer.removeTrack(Long.valueOf(mList.get(
                                    position).songId));
                            mList.remove(position);
                        }
                    }

                    adapter = new PlayListAdapter(mContext, mList, lv_play);
                    lv_play.setAdapter(adapter);
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).songId.equals(MusicPlayer.getSongId())) {
                            adapter.notifi(mList, i, true);
                            lv_play.setSelection(i);
                        }

                    }
                    adapter.notifyDataSetChanged();
                    adapter.setOnSeckillClick(PlayListDialog.this);
                }
            } else {
                // A song that is not current is simply removed, and the existing adapter is
                // refreshed instead of being replaced.
                if (mList.size() > 0) {
                    if (info2 != null) {
                        playManager.deleteMusic(mContext,
                                Long.valueOf(mList.get(position).songId));
                        MusicPlayer.removeTrack(info2.songId);
                        mList.remove(position);
                    } else {
                        playManager.deleteMusic(mContext,
                                Long.valueOf(mList.get(position).songId));
                        MusicPlayer.removeTrack(Long.valueOf(mList.get(
                                position).songId));
                        mList.remove(position);
                    }
                }
                adapter.notifyDataSetChanged();
                adapter.setOnSeckillClick(PlayListDialog.this);
            }

            // The shared tail runs for every single-row path except the early return above. On the
            // delayed path the removal has not happened yet, so the empty check and the title
            // count here still see the old list; the Runnable updates the title itself.
            SharedPreferencesHelper.saveBoolean("isRefreshId", true);
            SharedPreferencesHelper.saveBoolean("changerSong", true);
            // An emptied list gets the same teardown as removing the only playing song.
            if (mList.size() == 0) {
                PlayAc.intances.finish();
                HandlerUtil.getInstance(App.getInstance()).postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                if (MusicPlayer.isPlaying()) {
                                    MusicPlayer.playOrPause();
                                }
                            }
                        }, 60);
                User user = App.getInstance().getUser_2();
                if (user != null) {
                    user.playCount = "0";
                    App.getInstance().setUser(user);
                }
                dismiss();
            }
            tv_center.setText("播放列表(" + mList.size() + ")");
        } else if (tagType == 1) {
            // Clearing empties the player queue and the store, pauses playback after 60 ms,
            // empties mList in place, resets the user's playCount and closes PlayAc and this
            // dialog.
            MusicPlayer.clearQueue();
            playManager.deleteAll();

            HandlerUtil.getInstance(App.getInstance()).postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (MusicPlayer.isPlaying()) {
                                MusicPlayer.playOrPause();
                            }
                        }
                    }, 60);
            // removeAll on itself empties the same list object the caller passed in.
            mList.removeAll(mList);
            App.toast("清空成功");
            User user = App.getInstance().getUser_2();
            if (user != null) {
                user.playCount = "0";
                App.getInstance().setUser(user);
            }
            PlayAc.intances.finish();
            dismiss();
        }
    }

    public PlayListDialog autoHide() {
        autoHide = true;
        return this;
    }

    private View.OnClickListener shareListener;

    public PlayListDialog setShareListener(View.OnClickListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    /**
     * Adapter callback for a row's delete tap, routed to the single-row removal path.
     */
    @Override
    public void onSeckillClick(int position) {
        delPlayList(2, position);
    }

    /**
     * Handles only message 2, which is sent by the clear confirmation; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    delPlayList(1, 0);
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging moves the window content with the finger; startY is reset on each move, so each
        // scroll applies only the latest delta.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录手指按下时的坐标
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolling by the negative delta moves content down when the finger moves down;
                // dragging down 30 px gives scrollY -30.
                moveY = event.getY() - startY;
                // 跟随手指移动窗口内容
                getWindow().getDecorView().scrollBy(0, -(int) (moveY));
                // 滑动过程中需要更新本次move起始点y坐标
                startY = event.getY();
                // 不允许向上滑出原位置
                if (getWindow().getDecorView().getScrollY() > 0) {
                    getWindow().getDecorView().scrollTo(0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 下拉超过窗口高度的四分之一时关闭
                if (getWindow().getDecorView().getScrollY() < -getWindow()
                        .getAttributes().height / 4) {
                    if (moveY > 0) {
                        dismiss();
                    }
                }
                // 每次都恢复原位置
                getWindow().getDecorView().scrollTo(0, 0);
                break;
        }
        return super.onTouchEvent(event);
    }
}
