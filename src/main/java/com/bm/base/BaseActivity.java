/*
 * Base screen that builds a shared frame. onCreate inflates a layout with a title bar and a
 * content frame, and wires the bar's left, right-text and right-image buttons to clickLeft,
 * clickRight and ibClickRight. Subclasses then place their own layout under the bar with
 * contentView. Between onResume and onPause it listens for three player broadcasts and hands them
 * to empty hooks that subclasses override. It also offers lazily created loading dialogs, toasts,
 * empty-data views, a ShareUtil instance, null-to-default helpers and typed findViewById
 * shortcuts.
 */
package com.bm.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.music.provider.PlaylistsManager;
import com.bm.share.ShareUtil;
import com.bm.util.MyToast;
import com.bm.util.ProDialoging;
import com.bm.util.ProDialogingPlay;

import java.util.List;

/**
 * 页面的基类：标题栏（返回、标题、右边的图标或文字按钮），contentView 把页面布局放在标题栏下；
 * 加载框、提示、空数据页、分享；页面显示期间收播放服务的广播，转给 updateTrackInfo / updateBuffer /
 * updatePlayState。
 */
public class BaseActivity extends FragmentActivity {

    /** 播放服务的广播（MediaService 发出） */
    public static final String META_CHANGED = "com.bm.gulubala.metachanged";
    /**
     * These action strings must match the ones the sender uses, and the receiver below filters on
     * all three.
     */
    public static final String BUFFER_UP = "com.bm.gulubala.buffer";
    public static final String PLAYSTATE_CHANGED = "com.bm.gulubala.playstatechanged";

    protected RelativeLayout rl_top;
    protected TextView tv_right;
    private TextView tv_left, tv_title, tv_nodata;
    private ImageView ib_right;
    private FrameLayout fl_content;
    public ShareUtil share;
    private ProDialoging progressDialog;
    private ProDialogingPlay progressDialogForPlay;

    /**
     * Dispatches by action. A track change passes id, title, artist, cover path and the play flag
     * (default false) from the extras. A buffer update passes progress, defaulting to 0. A
     * play-state change carries no data.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (META_CHANGED.equals(action)) {
                updateTrackInfo(intent.getStringExtra("id"), intent.getStringExtra("track"),
                        intent.getStringExtra("artist"), intent.getStringExtra("albumPath"),
                        intent.getBooleanExtra("isPlaying", false));
            } else if (BUFFER_UP.equals(action)) {
                updateBuffer(intent.getIntExtra("progress", 0));
            } else if (PLAYSTATE_CHANGED.equals(action)) {
                updatePlayState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout has to be set before the lookups below. Subclasses add their page with
        // contentView after super.onCreate, because calling setContentView again would replace the
        // title bar.
        setContentView(R.layout.base_ac);
        rl_top = (RelativeLayout) findViewById(R.id.base_top);
        tv_left = findTextViewById(R.id.base_left);
        tv_title = findTextViewById(R.id.base_title);
        tv_right = findTextViewById(R.id.base_tv_right);
        ib_right = findImageViewById(R.id.base_ib_right);
        fl_content = (FrameLayout) findViewById(R.id.base_content);
        tv_nodata = findTextViewById(R.id.base_nodata);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLeft();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRight();
            }
        });
        ib_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ibClickRight();
            }
        });
        share = new ShareUtil(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(META_CHANGED);
        filter.addAction(BUFFER_UP);
        filter.addAction(PLAYSTATE_CHANGED);
        // The three-argument form with RECEIVER_NOT_EXPORTED exists from API 33 and keeps
        // broadcasts from other apps out. Older versions fall back to the plain two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(playReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so player updates reach only the screen in
        // front. Unregistering without a matching register would throw, and the lifecycle order
        // prevents that.
        unregisterReceiver(playReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 页面关了之后回来的请求再调 hide 时不再碰已经没有窗口的对话框
        hideProgressDialog();
        hideProgressDialogForPlay();
        super.onDestroy();
    }

    /** 把页面的布局放在标题栏下面 */
    public void contentView(int layoutId) {
        // Inflates with attachToRoot true, so the page becomes a child of the content frame under
        // the title bar. Calling it twice stacks both layouts in the frame.
        LayoutInflater.from(this).inflate(layoutId, fl_content, true);
    }

    public void setTitleName(String name) {
        tv_title.setText(name);
    }

    /** 右边的文字按钮，点了走 clickRight */
    public void setRightName(String name) {
        tv_right.setText(name);
        tv_right.setVisibility(View.VISIBLE);
    }

    /** 右边的图标按钮，点了走 ibClickRight */
    public void setIbRightImg(int resId) {
        ib_right.setImageResource(resId);
        ib_right.setVisibility(View.VISIBLE);
    }

    public void hideLeft() {
        tv_left.setVisibility(View.GONE);
    }

    /** 返回 */
    public void clickLeft() {
        // Default back behaviour closes the screen; a subclass overrides this to intercept it.
        finish();
    }

    /**
     * Empty by default; a subclass overrides this to react to the text button made visible by
     * setRightName.
     */
    public void clickRight() {
    }

    public void ibClickRight() {
    }

    /** false：盖上“暂无数据”，true：显示页面内容 */
    public void isHaveData(boolean have) {
        // The two views always switch in opposite directions, so exactly one of the page content
        // and the no-data text is visible.
        fl_content.setVisibility(have ? View.VISIBLE : View.GONE);
        tv_nodata.setVisibility(have ? View.GONE : View.VISIBLE);
    }

    /**
     * 空数据或无网络时在 container 里显示图片和文字；showBtn 为 "1" 时再显示按钮 btnText，点按钮向 handler 发 what。
     */
    public void noDataView(Context context, int drawable, String text, String btnText, final Handler handler,
                           String showBtn, LinearLayout container, final int what) {
        // Inflated with the container only to get layout params. It is attached after the
        // container is cleared, so repeated calls replace the placeholder rather than stack it.
        View view = LayoutInflater.from(context).inflate(R.layout.base_no_data, container, false);
        ((ImageView) view.findViewById(R.id.base_nodata_img)).setImageResource(drawable);
        ((TextView) view.findViewById(R.id.base_nodata_text)).setText(text);
        TextView btn = (TextView) view.findViewById(R.id.base_nodata_btn);
        // Compared as a string, so null or any value other than "1" leaves the button as the
        // layout defines it, with no click listener.
        if ("1".equals(showBtn)) {
            btn.setText(btnText);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only posts what to the caller's handler, so the caller decides
                    // what a retry or reload does when it handles that code.
                    handler.sendEmptyMessage(what);
                }
            });
        }
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    public void showProgressDialog() {
        // Created on first use and reused afterwards, so each screen owns at most one loading
        // dialog.
        if (progressDialog == null) {
            progressDialog = new ProDialoging(this);
        }
        // Showing a dialog from an activity that is finishing can fail for lack of a window, so
        // show is skipped in that case.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is not showing, so callers may hide it
        // unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialogForPlay() {
        // A second, independent dialog that follows the same create-once and show-unless-finishing
        // rules; it is shown and hidden separately from the loading dialog.
        if (progressDialogForPlay == null) {
            progressDialogForPlay = new ProDialogingPlay(this);
        }
        if (!isFinishing()) {
            progressDialogForPlay.show();
        }
    }

    public void hideProgressDialogForPlay() {
        if (progressDialogForPlay != null && progressDialogForPlay.isShowing()) {
            progressDialogForPlay.dismiss();
        }
    }

    /** 屏幕中间的提示 */
    public void dialogToast(String msg) {
        MyToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 播放列表 */
    public List<SongEntity> getSongList() {
        return PlaylistsManager.getInstance(this).getMusicInfos(11);
    }

    /** 换歌了 */
    public void updateTrackInfo(String id, String track, String artist, String albumPath, boolean isPlaying) {
    }

    /** 缓冲进度 0-100 */
    public void updateBuffer(int progress) {
    }

    /** 播放 / 暂停变了 */
    public void updatePlayState() {
    }

    /**
     * Turns null into an empty string, so the value can go straight into setText or a
     * concatenation without printing "null".
     */
    public static String getNullData(String s) {
        return s == null ? "" : s;
    }

    /**
     * Trims and parses the text. Null, blank or non-numeric input all land in the catch and return
     * 0; for example " 12 " gives 12 and "abc" gives 0.
     */
    public static int getNullIntData(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Each typed shortcut casts the result of findViewById. An id of another view type throws
     * ClassCastException, and an id missing from the layout returns null.
     */
    public TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    public EditText findEditTextById(int id) {
        return (EditText) findViewById(id);
    }

    public ImageView findImageViewById(int id) {
        return (ImageView) findViewById(id);
    }

    public LinearLayout findLinearLayoutById(int id) {
        return (LinearLayout) findViewById(id);
    }

    public RelativeLayout findRelativeLayoutById(int id) {
        return (RelativeLayout) findViewById(id);
    }

    public ListView findListViewById(int id) {
        return (ListView) findViewById(id);
    }

    public ScrollView findScrollViewById(int id) {
        return (ScrollView) findViewById(id);
    }
}
