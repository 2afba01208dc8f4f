/*
 * Main screen with three bottom tabs that swap IndexFm, HaiqianFm and MineFm inside R.id.content.
 * onCreate sets up the statistics service and push library, registers a receiver for pushed
 * messages, publishes itself in getInstance and shows tab 0. onResume checks the server for a
 * newer version and, when a second user record is present, logs in again with stored credentials.
 * Tab switching goes through setTabSelection, which creates each fragment lazily, hides the rest
 * and then updates the note icon through hideMusic. Version dialogs report back through the
 * handler field, whose message 1 starts the download and message 2 finishes the activity.
 */
package com.bm.gulubala;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.BaseCaptureFragmentActivity;
import com.bm.dialog.UtilDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.User;
import com.bm.entity.VersionEntity;
import com.bm.gulubala.fm.HaiqianFm;
import com.bm.gulubala.fm.IndexFm;
import com.bm.gulubala.fm.MineFm;
import com.bm.gulubala.mime.LoginMainAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.HandlerUtil;
import com.bm.share.ShareUtil;
import com.bm.util.UpdateUtil;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.tool.Tools;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class MainAc extends BaseCaptureFragmentActivity implements
        View.OnClickListener {

    public int no = 0;
    String userPhone = "";
    String userPassword = "";

    private FrameLayout indexLayout;
    private FrameLayout shopingLayout;
    private FrameLayout orderLayout;

    private ImageView iv_a;
    private ImageView iv_b;
    private ImageView iv_c;

    private TextView tv_a;
    private TextView tv_b;
    private TextView tv_c;

    private FragmentManager fragmentManager;
    private IndexFm indexFm;
    private HaiqianFm haiqianFm;
    private MineFm mineFm;
    static final String TAG = MainAc.class.getSimpleName();

    private String lng = "";
    private String lat = "";

    /**
     * Index of the visible tab, 0 to 2; onClick uses it to skip work when the tapped tab is
     * already shown, and it starts at 0 to match the tab onCreate selects.
     */
    private int currentPosition = 0;

    public int isIndex = 0;

    /**
     * Time of the last toasted Back press in milliseconds; a second press within 2000 ms of it
     * closes the activity.
     */
    private long exitTime = 0;
    /**
     * Download link from the latest version reply; handleMessage passes it to download on message
     * 1, so it stays null until getNewVersion succeeds.
     */
    String uploadUrl = null;
    private String versionCode = "";

    /**
     * ****************************极光推送属性start**********************************************************
     */
    public static MainAc getInstance = null;
    /**
     * Action the receiver listens for; such intents carry the KEY_MESSAGE and KEY_EXTRAS strings.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static copy of this activity set in onCreate; getUserInfo and getNewVersion use it as the
     * request and dialog context.
     */
    private static Context context;
    private MessageReceiver mMessageReceiver;
    /**
     * ****************************极光推送属性end**********************************************************
     */

    public ShareUtil share;

    public static final String LRC_PATH = "/gulubala/download/lrc";

    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("布局3大模块","onCreate: " );

        StatService.setOn(this, 1);//设置错误日志采集

        StatService.setLogSenderDelayed(0);//调整发送日志的延时时间（单位秒）

        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);//设置日志发送策略  APP_START: 启动时发送  1：发送日志间隔设置   false：是否采用实时发送

        contentView(R.layout.ac_mian);

        // Assigned before the push setup because resumePush and stopPush below read it.
        context = this;
        /**
         * ****************************极光推送start**********************************************************
         */
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);
        // Push delivery follows the saved isHou flag: true resumes it, otherwise it is stopped.
        if (SharedPreferencesHelper.getBoolean("isHou")) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }

        registerMessageReceiver();

        // The inherited header bar stays hidden here and onClick hides it again on every tab
        // change.
        rl_top.setVisibility(View.GONE);

        getInstance = this;
        initView();
        share = new ShareUtil(this,context);
        // The fragment manager must exist before setTabSelection, which opens a transaction on it.
        fragmentManager = getSupportFragmentManager();
        setTabSelection(0);
    }

    /**
     * Runs from onResume, so the version check repeats on every return to this screen.
     */
    private void init() {
        getNewVersion();

    }

    private void initView() {
        indexLayout = (FrameLayout) findViewById(R.id.indexLayout);
        shopingLayout = (FrameLayout) findViewById(R.id.messageLayout);
        orderLayout = (FrameLayout) findViewById(R.id.findLayout);

        iv_a = (ImageView) findViewById(R.id.iv_a);
        iv_b = (ImageView) findViewById(R.id.iv_b);
        iv_c = (ImageView) findViewById(R.id.iv_c);

        tv_a = (TextView) findViewById(R.id.tv_a);
        tv_b = (TextView) findViewById(R.id.tv_b);
        tv_c = (TextView) findViewById(R.id.tv_c);

        indexLayout.setOnClickListener(this);
        shopingLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
    }

    /**
     * 清除掉所有的选中状态。
     */
    @SuppressLint("ResourceAsColor")
    private void clearSelection() {
        iv_a.setImageResource(R.drawable.btn_music);
        iv_b.setImageResource(R.drawable.btn_rank);
        iv_c.setImageResource(R.drawable.btn_user);

        tv_a.setTextColor(getResources().getColor(R.color.txthit_color));
        tv_b.setTextColor(getResources().getColor(R.color.txthit_color));
        tv_c.setTextColor(getResources().getColor(R.color.txthit_color));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        // A fragment whose tab has never been opened is still null and is skipped; only added
        // fragments can be hidden.
        if (indexFm != null) {
            transaction.hide(indexFm);
        }
        if (haiqianFm != null) {
            transaction.hide(haiqianFm);
        }
        if (mineFm != null) {
            transaction.hide(mineFm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indexLayout:
                // Re-tapping the current tab does nothing; tabs 1 and 2 also call hideLeft when
                // they become active.
                if (currentPosition != 0) {
                    setTabSelection(0);
                    rl_top.setVisibility(View.GONE);
                }
                currentPosition = 0;
                break;
            case R.id.messageLayout:
                if (currentPosition != 1) {
                    setTabSelection(1);
                    rl_top.setVisibility(View.GONE);
                    hideLeft();
                }
                currentPosition = 1;
                break;
            case R.id.findLayout:
                if (currentPosition != 2) {
                    setTabSelection(2);
                    rl_top.setVisibility(View.GONE);
                    hideLeft();
                }
                currentPosition = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public void clickLeft() {
        super.clickLeft();
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {

        // Logs in again with the phone or email and password saved in preferences; if either value
        // is null no request is made.
        HashMap<String, String> map = new HashMap<String, String>();

        userPhone = SharedPreferencesHelper.getString("phoneEmail");
        userPassword = SharedPreferencesHelper.getString("password");

        if (userPhone != null && userPassword != null) {
            map.put("phoneEmail", userPhone);
            map.put("password", userPassword);
            // Fixed version string sent with the login, independent of the installed app version.
            map.put("version", "2.1.0");
            UserManager.getInstance().login(context, map,
                    new ServiceCallback<CommonResult<User>>() {

                        @Override
                        public void done(int what, CommonResult<User> obj,
                                         String res) {

                            hideProgressDialog();

                            // A reply with user data stores it and sets the loginout flag; a reply
                            // without data clears the user.
                            if (obj.data != null) {

                                App.getInstance().setUser(obj.data);
                                SharedPreferencesHelper.saveBoolean("loginout",
                                        true);

                            } else {
                                App.getInstance().setUser(null);
                            }

                            // While music is playing and a PlayAc instance exists, its addSongPlay
                            // is called after the login.
                            if (MusicPlayer.isPlaying()) {

                                if (PlayAc.intances != null)
                                    PlayAc.intances.addSongPlay();
                            }
                        }

                        @Override
                        public void error(String msg) {
                            hideProgressDialog();
                            dialogToast(msg);
                            // Only this exact server message clears the user, and the login screen
                            // opens only when getUser_2 then returns null.
                            if (msg.equals("密码不正确！")) {
                                App.getInstance().setUser(null);
                                if (App.getInstance().getUser_2() == null) {
                                    Intent intent = new Intent(MainAc.this,
                                            LoginMainAc.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
        }
    }

    @SuppressLint("ResourceAsColor")
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                tv_a.setTextColor(getResources().getColor(R.color.index_color));
                iv_a.setImageResource(R.drawable.btn_music_selected);
                if (indexFm == null) {
                    indexFm = new IndexFm();
                    transaction.add(R.id.content, indexFm);
                } else {
                    transaction.show(indexFm);
                }
                break;
            case 1:
                tv_b.setTextColor(getResources().getColor(R.color.index_color));
                iv_b.setImageResource(R.drawable.btn_rank_selected);
                if (haiqianFm == null) {
                    haiqianFm = new HaiqianFm();
                    transaction.add(R.id.content, haiqianFm);

                    // On first creation hideMusic reads the fragment's view field, which is set
                    // only after the added fragment builds its views, so it runs after a 1000 ms
                    // delay while a progress dialog covers the wait.
                    showProgressDialog();

                    HandlerUtil.getInstance(App.getInstance()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    hideMusic(1);
                                    hideProgressDialog();
                                }
                            }, 1000);

                } else {

                    transaction.show(haiqianFm);
                    hideMusic(1);
                }
                break;
            case 2:
                tv_c.setTextColor(getResources().getColor(R.color.index_color));
                iv_c.setImageResource(R.drawable.btn_user_selected);
                if (mineFm == null) {
                    mineFm = new MineFm();
                    transaction.add(R.id.content, mineFm);

                    showProgressDialog();
                    HandlerUtil.getInstance(App.getInstance()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {

                                    hideMusic(2);
                                    hideProgressDialog();
                                }
                            }, 1000);

                } else {
                    // Revisiting tab 2 with a second user present refreshes the login and the
                    // fragment's own user info before showing it.
                    if (App.getInstance().getUser_2() != null) {
                        getUserInfo();
                        mineFm.getUserInfo();
                    }
                    transaction.show(mineFm);
                    hideMusic(2);
                }
                break;
            default:
                break;
        }
        // commit throws once the activity state has been saved; the fallback commits anyway,
        // accepting that the change may be lost if the state is restored.
        try {
            transaction.commit();
        } catch (Exception e) {
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();

        // Each resume re-runs the login when getUser_2 is set, so user data is refreshed after
        // coming back from other screens.
        if (App.getInstance().getUser_2() != null) {
            getUserInfo();
        }

        setIbRightImg(R.drawable.music);

    }

    /**
     * 添加音符转动
     */
    private void hideMusic(int type) {
        int playCount = 0;
        if (App.getInstance().getUser_2() != null) {


            // Only runs for a logged-in second user; the list comes from getMusicInfos(11L).
            ArrayList<SongEntity> pList = PlaylistsManager
                    .getInstance(context).getMusicInfos(11L);


            // With an empty list the note animation is stopped and the view hidden for the
            // fragment chosen by type: 0 IndexFm, 1 HaiqianFm, 2 MineFm, any other value all
            // three.
            if (pList.size() == 0) {

                if (type == 0) {

                    // Each fragment field stays null until its tab is first opened, hence the
                    // checks before touching its views.
                    if (indexFm != null) {

                        Tools.clearDie(indexFm.iv_right);
                        indexFm.iv_right.setVisibility(View.GONE);
                    }

                } else if (1 == type) {
                    if (haiqianFm != null) {
                        Tools.clearDie(haiqianFm.ib_right);
                        haiqianFm.ib_right.setVisibility(View.GONE);
                    }

                } else if (2 == type) {

                    if (mineFm != null) {
                        Tools.clearDie(mineFm.ivDisk);
                        mineFm.ivDisk.setVisibility(View.GONE);
                    }

                } else {

                    if (haiqianFm != null) {
                        Tools.clearDie(haiqianFm.ib_right);
                        haiqianFm.ib_right.setVisibility(View.GONE);
                    }

                    if (mineFm != null) {
                        Tools.clearDie(mineFm.ivDisk);
                        mineFm.ivDisk.setVisibility(View.GONE);
                    }

                    if (indexFm != null) {
                        Tools.clearDie(indexFm.iv_right);
                        indexFm.iv_right.setVisibility(View.GONE);
                    }

                }

            } else if (playCount > 0) {
                if (type == 0) {
                    if (indexFm != null) {

                        Tools.startDie(context, indexFm.iv_right);
                        indexFm.iv_right.setVisibility(View.VISIBLE);

                    }

                } else if (1 == type) {
                    if (haiqianFm != null) {
                        Tools.startDie(context, haiqianFm.ib_right);
                        haiqianFm.ib_right.setVisibility(View.VISIBLE);
                    }

                } else if (2 == type) {

                    if (mineFm != null) {
                        Tools.startDie(context, mineFm.ivDisk);
                        mineFm.ivDisk.setVisibility(View.VISIBLE);
                    }

                } else {

                    if (haiqianFm != null) {

                        Tools.startDie(context, haiqianFm.ib_right);
                        haiqianFm.ib_right.setVisibility(View.VISIBLE);
                    }

                    if (mineFm != null) {

                        Tools.startDie(context, mineFm.ivDisk);
                        mineFm.ivDisk.setVisibility(View.VISIBLE);
                    }

                    if (indexFm != null) {

                        Tools.startDie(context, indexFm.iv_right);
                        indexFm.iv_right.setVisibility(View.VISIBLE);
                    }

                }

            }

        }
    }

    @Override
    protected void onPhotoTaked(String photoPath) {

    }

    /****
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles Back on key down: the first press toasts and opens a 2 s window, a second press
        // inside it finishes. Example: presses at 10000 and 11500 ms exit; presses at 10000 and
        // 12500 ms only toast again. Returning true keeps super.onKeyDown from seeing Back.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.index_double_back_exit),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver from onCreate, so the receiver is released with the
        // activity.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();

    }

    /****
     * 极光推送  注册广播接收者
     */


    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High filter priority; priority only orders delivery of ordered broadcasts.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MESSAGE_RECEIVED_ACTION intents are handled, and the message text is toasted
            // only when an extras string is also present; extras itself is not shown.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (extras != null) {

                    App.toastLong(showMsg.toString());
                }

            }
        }
    }

    /**
     * 获取新版本号
     */
    public void getNewVersion() {
        // Asks the server for version info with type 1 and compares it with the installed version
        // name.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("type", "1");
        UserManager.getInstance().getVersion(context, map,
                new ServiceCallback<CommonResult<VersionEntity>>() {

                    @Override
                    public void done(int what, CommonResult<VersionEntity> obj,
                                     String res) {
                        if (obj.data != null) {
                            versionCode = obj.data.version;
                            uploadUrl = obj.data.andoridPath;

                            // Both versions are compared as integers with the dots removed, e.g.
                            // 2.1.0 becomes 210 and 2.2.0 becomes 220, so 220 > 210 offers the
                            // update.
                            int serverCode = BaseActivity.getNullIntData(obj.data.version.replace(".", ""));
                            int code = BaseActivity.getNullIntData(Tools.getVersionName(context).replace(".",
                                    ""));

                            // isForce "0" marks an optional update: once its dialog has been
                            // shown, the saved isGX flag suppresses it. Any other value offers the
                            // update on every check.
                            if (obj.data.isForce.equals("0")) {

                                if (SharedPreferencesHelper.getBoolean("isGX")) {

                                } else {
                                    if (serverCode > code) {

                                        // The dialog gets this handler and code 1; message 1 in
                                        // handleMessage starts the download of uploadUrl.
                                        UtilDialog.dialogVersion(
                                                context,
                                                "升级到" + obj.data.version + "版",
                                                obj.data.content, "我知道了", "马上更新",
                                                handler, 1);
                                        SharedPreferencesHelper.saveBoolean(
                                                "isGX", true);

                                    }

                                }

                            } else {
                                if (serverCode > code) {
                                    UtilDialog
                                            .dialogVersion(context, "升级到"
                                                            + obj.data.version + "版",
                                                    obj.data.content, "取消", "马上更新", handler,
                                                    1);
                                }
                            }

                        }
                    }

                    // Failures are dropped; no dialog or message is shown.
                    @Override
                    public void error(String msg) {
                    }
                });
    }

    /**
     * Hands the URL and the handler to UpdateUtil, which shows its own dialog.
     */
    public void download(String url) {
        UpdateUtil util = new UpdateUtil(context, handler);
        util.showDialog(url);
    }

    /**
     * Receives messages posted by components given this handler: 1 downloads uploadUrl, 2 finishes
     * the activity, other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    download(uploadUrl);
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
