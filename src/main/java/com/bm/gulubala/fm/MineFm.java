/*
 * Builds and fills the user's "mine" page: a pull-to-zoom scroll view with a background zoom
 * image, a header and a content area, whose widgets are looked up once in loadViewForCode. Each
 * onResume shows or hides the disk button by whether playlist 11 has songs, runs myAsyncTask to
 * fit the signature's collapsed or expanded view, and calls setData. setData either renders the
 * cached user offline or fetches the user from the server and then calls showUserInfo and
 * showUserHead. showUserInfo also counts local songs in the SQLSong table, counts download tasks
 * through reload, and chains two list requests to total the song sheets. onClick sends each tapped
 * view to another screen, a sign-in request or the signature fold toggle.
 */
package com.bm.gulubala.fm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.gulubala.SeachAc;
import com.bm.gulubala.mime.AboutAc;
import com.bm.gulubala.mime.AttentionAc;
import com.bm.gulubala.mime.MessageAcCenter;
import com.bm.gulubala.mime.MyDownloadAcNew;
import com.bm.gulubala.mime.MyFansAc;
import com.bm.gulubala.mime.MySongAc;
import com.bm.gulubala.mime.MyWorkOneAc;
import com.bm.gulubala.mime.PersonInfoAc;
import com.bm.gulubala.mime.SettingAc;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.download.DownloadManager;
import com.bm.music.download.DownloadTask;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.NetworkUtils;
import com.bm.util.ACache;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.tool.Tools;
import com.garteren.widget.RoundImageView60dip;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的fm
 *
 */
@SuppressLint("NewApi")
public class MineFm extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreateView; loadViewForCode inflates with it, so it must be
     * assigned before initView runs.
     */
    private Context context;
    public MyDatabaseHelper dbHelper;
    /**
     * Writable handle opened in onCreateView; both count queries reopen it first if it has been
     * closed.
     */
    SQLiteDatabase dbsql;
    private ImageView ivEdit, ivSex, tvSign, tvLogin;
    public ImageView ivDisk;
    private ImageView iv_zoom;
    private TextView tvDiskNum;
    private TextView tvDownNum;//下载 任务数
    private TextView tvSingNum;
    private TextView tvJfNum, tvGzNum, tvFsNum;// 金币,关注粉丝数
    public PullToZoomScrollViewEx scrollView;
    private RoundImageView60dip rvPic;

    private LinearLayout llA, llB, llD, llE, llF, llG, ll_fensi, ll_guanzhu;
    private ImageView iv_renzheng, ivSearch;

    /**
     * Points at the fragment whose view was created most recently; getInstance does not read or
     * set it.
     */
    public static MineFm intance;
    private RelativeLayout show_up;
    private LinearLayout ll_s;
    private TextView tvNickname, tv_msong_num;
    ACache aCache;
    /**
     * Number of the user's own song sheets from the last getMySongList reply; the favorites
     * callback adds it to countfavorite.
     */
    int countSongSheet = 0;
    /**
     * Copied from the loaded user; onClick only sends a sign-in request while it equals "0", so
     * with the initial "" a tap on the sign button does nothing.
     */
    private String signStatus = "";
    public ImageView img_red;
    private TextView tvInfo;
    private ImageView arrow_down;//展开
    private ImageView arrow_up;//收起
    private TextView tv_info1;
    private LinearLayout all_show, all_show_one;
    private PlaylistsManager playlistsManager;
    /**
     * 个性签名显示的行数
     */
    int lineCount;

    /**
     * Kept across calls, so if a count query returns no row, the previous value is what gets
     * shown.
     */
    int countSize = 0;

    private View ll_song_view;

    DownloadManager downloadManager;
    /**
     * Only written when the favorites list is non-empty; an empty reply leaves the old value but
     * does not use it.
     */
    int countfavorite = 0;
    public View messageLayout;

    /**
     * Rebuilt from scratch on every reload call.
     */
    List<DownloadTask> listTask = new ArrayList<DownloadTask>();// 下载列表

    /**
     * Set by showUserInfo; showUserHead reads it, so showUserInfo has to run first.
     */
    User user = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; Android attaches the returned view itself.
        messageLayout = inflater.inflate(R.layout.fm_mine, container, false);
        // 初始化当前页面
        context = getActivity();
        intance = this;
        aCache = ACache.get(context);
        // Widgets are bound before the database and managers exist; loadViewForCode needs only
        // context.
        initView(messageLayout);
        playlistsManager = PlaylistsManager.getInstance(context);
        dbHelper = MyDatabaseHelper.getDBInstance(context);
        // This handle is shared by the counts in showUserInfo and userNotLogin.
        dbsql = dbHelper.getWritableDatabase();
        downloadManager = DownloadManager.getInstance(context);
        return messageLayout;
    }

    /**
     * Returns a fresh fragment on every call; intance is set later, once its view is created.
     */
    public static MineFm getInstance() {
        MineFm sf = new MineFm();
        return sf;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty playlist with id 11 hides the disk button that opens the play screen.
        List<SongEntity> pList = playlistsManager.getMusicInfos(11L);
        if (pList.size() == 0) {
            ivDisk.setVisibility(View.GONE);
        } else {
            ivDisk.setVisibility(View.VISIBLE);
        }
        Tools.startDie(context, ivDisk);
        // Re-fits the signature fold state to the current text, using the current flages value.
        new myAsyncTask().execute();
        setData();
    }

    boolean flages = false;

    // 初始化控件
    private void initView(View view) {
        loadViewForCode(view);
    }

    public void setData() {
        // Offline renders the locally cached user; online asks the server and renders only when a
        // user comes back, while on error the cached user is cleared and the page is left as it
        // was.
        if (!NetworkUtils.isConnected(context)) {
            showUserInfo();
        } else {
            getUserInfo();
        }
    }

    /**
     * 刷新本地数据
     */
    public void showUserInfo() {
        // A null user means no one is signed in, which falls through to userNotLogin at the end.
        user = App.getInstance().getUser_2();
        if (user != null) {
            tvSign.setVisibility(View.VISIBLE);
            ivEdit.setVisibility(View.VISIBLE);
            tvLogin.setVisibility(View.GONE);
            tvNickname.setText(user.userNickname);
            if (!TextUtils.isEmpty(user.userSignature)) {// 布置是否隐藏个性签名
                // Blanks are stripped by Util.getStringNoBlank before the text goes into both the
                // collapsed and the expanded views.
                String userSign = Util.getStringNoBlank(user.userSignature);
                tvInfo.setText(userSign);
                tv_info1.setText(userSign);
                // The line count is only known after the TextView has been laid out, so the check
                // is posted to run after that pass.
                tvInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        // Text over one line starts collapsed with a down arrow; a single line
                        // goes straight to the expanded view with no arrow.
                        if (tvInfo.getLineCount() > 1) {
                            all_show_one.setVisibility(View.VISIBLE);
                            arrow_down.setVisibility(View.VISIBLE);
                            all_show.setVisibility(View.GONE);
                        } else {
                            all_show_one.setVisibility(View.GONE);
                            arrow_up.setVisibility(View.GONE);
                            all_show.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // With no signature a placeholder fills both views, and the collapsed view is
                // shown without a down arrow.
                tvInfo.setText("这位修士静心修音ing，暂时不想说话。");
                tv_info1.setText("这位修士静心修音ing，暂时不想说话。");
                all_show_one.setVisibility(View.VISIBLE);
                arrow_down.setVisibility(View.GONE);
            }

            // newsStatus "0" turns on the red dot; any other value, null included, hides it.
            if ("0".equals(user.newsStatus)) {
                img_red.setVisibility(View.VISIBLE);
            } else {
                img_red.setVisibility(View.GONE);
            }

            tvGzNum.setText(user.concernCount);// 关注
            tvFsNum.setText(user.myFansCount);// 粉丝
            tvJfNum.setText(user.userCoin);// 金币

            // A song count of exactly "0" hides the "my songs" row and its divider; any other
            // value is shown as text.
            if ("0".equals(user.mySongCount)) {//我的歌曲隐藏
                ll_s.setVisibility(View.GONE);
                ll_song_view.setVisibility(View.GONE);
            } else {
                tv_msong_num.setText(user.mySongCount);
                ll_s.setVisibility(View.VISIBLE);
                ll_song_view.setVisibility(View.VISIBLE);
            }

            ivEdit.setVisibility(View.VISIBLE);
            ivSex.setVisibility(View.VISIBLE);
            // The local song count is only queried when online; offline rendering hides the badge.
            if (!NetworkUtils.isConnected(context)) {
                tvDiskNum.setVisibility(View.GONE);
            } else {
                if (!dbsql.isOpen()) {
                    dbsql = dbHelper.getWritableDatabase();
                }
                // Counts distinct song ids saved for this userId, so a song stored twice counts
                // once.
                Cursor cu = dbsql
                        .rawQuery(
                                "select COUNT(distinct id) from SQLSong  where userid=?",
                                new String[]{user.userId});
                if (cu.moveToFirst()) {
                    countSize = cu.getInt(0);
                } else {
                    tvDiskNum.setVisibility(View.GONE);
                }
                cu.close();

                // Shown even after the no-row branch above hid it; a zero count shows an empty
                // label rather than "0".
                tvDiskNum.setVisibility(View.VISIBLE);
                if (countSize == 0) {
                    tvDiskNum.setText("");
                } else {
                    tvDiskNum.setText(countSize + "");
                }
            }

            // A non-null background that does not start with "http" is a relative path: names
            // containing space-3, space-2 or space-1, checked in that order, use bundled
            // drawables, and anything else is loaded from the image host prefix. For example
            // "bg/space-2.jpg" shows R.drawable.space2.
            if ((user.userHomeBackground != null && !user.userHomeBackground.startsWith("http"))) {
                if (("http://img.musicapp.example/" + user.userHomeBackground).indexOf("space-3") != -1) {
                    iv_zoom.setImageResource(R.drawable.space3);
                } else if (("http://img.musicapp.example/" + user.userHomeBackground).indexOf("space-2") != -1) {
                    iv_zoom.setImageResource(R.drawable.space2);
                } else if (("http://img.musicapp.example/" + user.userHomeBackground).indexOf("space-1") != -1) {
                    iv_zoom.setImageResource(R.drawable.space1);
                } else {
                    ImageLoader.getInstance().displayImage(
                            "http://img.musicapp.example/" + user.userHomeBackground,
                            iv_zoom,
                            App.getInstance().getUserBackgroundImageOptions());
                }
            } else {
                // A null value or a full "http" link is handed to ImageLoader unchanged.
                ImageLoader.getInstance().displayImage(user.userHomeBackground,
                        iv_zoom, App.getInstance().getUserBackgroundImageOptions());
            }

            // Saved so onClick can decide whether a tap on the sign button sends a request.
            signStatus = user.signStatus;
            ivSex.setVisibility(View.VISIBLE);
            iv_renzheng.setVisibility(View.VISIBLE);

            // 判断有否签到
            if (!TextUtils.isEmpty(user.signStatus)) {
                if (user.signStatus.equals("1")) {
                    tvSign.setImageResource(R.drawable.btn_signed_in);
                } else {
                    tvSign.setImageResource(R.drawable.btn_sign_select);
                }
            }

            // 判断性别,歌者认证与否
            if (!TextUtils.isEmpty(user.userApproveSingerChecked)) {
                if ("0".equals(user.userApproveSingerChecked)) {
                    iv_renzheng.setVisibility(View.GONE);
                } else {
                    iv_renzheng.setVisibility(View.VISIBLE);
                }
            }

            // Only these two gender values pick an icon; any other value, null included, hides the
            // icon.
            if ("女".equals(user.userGender)) {
                ivSex.setImageResource(R.drawable.icon_male);
            } else if ("男".equals(user.userGender)) {
                ivSex.setImageResource(R.drawable.icon_female);

            } else {
                ivSex.setVisibility(View.GONE);
            }

            // reload returns the combined task count as a decimal string; a count of 0 hides the
            // badge.
            String downNum = reload();
            if (Integer.parseInt(downNum) > 0) {
                tvDownNum.setVisibility(View.VISIBLE);
                tvDownNum.setText(downNum);
            } else {
                tvDownNum.setVisibility(View.GONE);
            }

            // getMySongList only stores its count in countSongSheet; the favorites request is sent
            // once that reply is in, and its callback shows the sum.
            getMySongList();
        } else {
            userNotLogin();
        }
    }

    /**
     * Does nothing without a signed-in user, and reads the user field set by showUserInfo.
     */
    public void showUserHead() {

        if (App.getInstance().getUser_2() != null) {
            // When this flag is set, a link stored under myHeadFileLink is shown once and then
            // cleared, with user.userHeadlink as the fallback; the flag is reset afterwards, so
            // later calls take the other branch.
            if (SharedPreferencesHelper.getBoolean("myHeadFileLinkisShow")) {
                if (SharedPreferencesHelper.getString("myHeadFileLink") != null) {
                    ImageLoader.getInstance()
                            .displayImage(
                                    SharedPreferencesHelper.getString("myHeadFileLink"),
                                    rvPic, App.getInstance().getHeadImageOptions());
                    SharedPreferencesHelper.saveString("myHeadFileLink", null);
                } else {
                    ImageLoader.getInstance().displayImage(user.userHeadlink,
                            rvPic, App.getInstance().getHeadImageOptions());
                }
                SharedPreferencesHelper.saveBoolean("myHeadFileLinkisShow", false);
            } else {
                // Every path in this branch shows user.userHeadlink and stores it under
                // userFileLink.
                if (SharedPreferencesHelper.getString("userFileLink") != null) {
                    if (!user.userHeadlink.equals(SharedPreferencesHelper
                            .getString("userFileLink"))) {
                        ImageLoader.getInstance().displayImage(user.userHeadlink,
                                rvPic, App.getInstance().getHeadImageOptions());
                        SharedPreferencesHelper.saveString("userFileLink", user.userHeadlink);
                    } else {
                        ImageLoader.getInstance().displayImage(user.userHeadlink,
                                rvPic, App.getInstance().getHeadImageOptions());
                        SharedPreferencesHelper.saveString("userFileLink", user.userHeadlink);
                    }
                } else {
                    ImageLoader.getInstance().displayImage(user.userHeadlink,
                            rvPic, App.getInstance().getHeadImageOptions());
                    SharedPreferencesHelper.saveString("userFileLink", user.userHeadlink);
                }
            }
        }
    }

    private void loadViewForCode(View view) {
        scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.sc_view);

        // The three layouts are inflated with no parent so the scroll view can place each as
        // header, zoom image and content.
        View headView = LayoutInflater.from(context).inflate(
                R.layout.my_view_three, null, false);
        View zoomView = LayoutInflater.from(context).inflate(
                R.layout.my_view_one, null, false);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.my_view_two, null, false);

        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        // The content view is attached with a 0 dp offset.
        scrollView.setScrollContentView(contentView, Util.dpToPx(0, getResources()));
        // The header takes the full screen width, index 0 of getScreenSize, and is 115 dp tall.
        scrollView.setHeaderViewSize(Util.getScreenSize(context)[0],
                Util.dp2px(115, context));
        // Parallax is off and pull-to-zoom is on, so pulling down stretches the zoom view.
        scrollView.setParallax(false);
        scrollView.setZoomEnabled(true);

        // Most widgets live in contentView; ivSearch and ivDisk come from the root layout and
        // iv_zoom from zoomView.
        ll_guanzhu = (LinearLayout) contentView.findViewById(R.id.ll_guanzhu);
        ll_fensi = (LinearLayout) contentView.findViewById(R.id.ll_fensi);
        ivSearch = (ImageView) view.findViewById(R.id.iv_search);
        iv_renzheng = (ImageView) contentView.findViewById(R.id.iv_renzheng);
        ivDisk = (ImageView) view.findViewById(R.id.iv_disk);

        rvPic = (RoundImageView60dip) contentView.findViewById(R.id.rv_pic);
        ivEdit = (ImageView) contentView.findViewById(R.id.iv_edit);
        tvNickname = (TextView) contentView.findViewById(R.id.tv_nickname);
        ivSex = (ImageView) contentView.findViewById(R.id.iv_sex);
        tvSign = (ImageView) contentView.findViewById(R.id.tv_sign);
        tvLogin = (ImageView) contentView.findViewById(R.id.tv_login);

        tvGzNum = (TextView) contentView.findViewById(R.id.tv_gz_num);
        tvFsNum = (TextView) contentView.findViewById(R.id.tv_fs_num);
        tvJfNum = (TextView) contentView.findViewById(R.id.tv_jf_num);

        llA = (LinearLayout) contentView.findViewById(R.id.ll_a);
        llB = (LinearLayout) contentView.findViewById(R.id.ll_b);

        tvDiskNum = (TextView) contentView.findViewById(R.id.tv_disk_num);

        llD = (LinearLayout) contentView.findViewById(R.id.ll_d);
        tvDownNum = (TextView) contentView.findViewById(R.id.tv_down_num);

        llE = (LinearLayout) contentView.findViewById(R.id.ll_e);
        tvSingNum = (TextView) contentView.findViewById(R.id.tv_sing_num);

        llF = (LinearLayout) contentView.findViewById(R.id.ll_f);
        llG = (LinearLayout) contentView.findViewById(R.id.ll_g);

        img_red = (ImageView) contentView.findViewById(R.id.img_red);

        iv_zoom = (ImageView) zoomView.findViewById(R.id.iv_zoom);

        /************
         * 个性签名
         ********************/
        tvInfo = (TextView) contentView.findViewById(R.id.tv_info);
        ll_s = (LinearLayout) contentView.findViewById(R.id.ll_s);
        tv_msong_num = (TextView) contentView.findViewById(R.id.tv_msong_num);

        arrow_down = (ImageView) contentView.findViewById(R.id.arrow_down);
        arrow_up = (ImageView) contentView.findViewById(R.id.arrow_up);
        show_up = (RelativeLayout) contentView.findViewById(R.id.show_up);

        tv_info1 = (TextView) contentView.findViewById(R.id.tv_info1);
        all_show = (LinearLayout) contentView.findViewById(R.id.all_show);
        all_show_one = (LinearLayout) contentView.findViewById(R.id.all_show_one);
        ll_song_view = contentView.findViewById(R.id.ll_song_view);



        // Every clickable widget shares this fragment's onClick, which switches on the view id;
        // ll_s is registered twice with the same listener.
        llA.setOnClickListener(MineFm.this);
        llB.setOnClickListener(MineFm.this);
        llD.setOnClickListener(MineFm.this);
        llE.setOnClickListener(MineFm.this);
        llF.setOnClickListener(MineFm.this);
        llG.setOnClickListener(MineFm.this);
        ll_s.setOnClickListener(MineFm.this);
        tvLogin.setOnClickListener(MineFm.this);
        ivSearch.setOnClickListener(MineFm.this);
        ivDisk.setOnClickListener(MineFm.this);
        tvSign.setOnClickListener(MineFm.this);
        arrow_down.setOnClickListener(MineFm.this);
        arrow_up.setOnClickListener(MineFm.this);
        tvInfo.setOnClickListener(MineFm.this);
        tv_info1.setOnClickListener(MineFm.this);
        ll_s.setOnClickListener(MineFm.this);
        ivEdit.setOnClickListener(MineFm.this);
        ll_guanzhu.setOnClickListener(MineFm.this);
        ll_fensi.setOnClickListener(MineFm.this);



        // Shows the cached head image before any refresh and records its link under userFileLink,
        // the key showUserHead compares against.
        if (App.getInstance().getUser_2() != null && App.getInstance().getUser_2().userHeadlink != null) {
            ImageLoader.getInstance().displayImage(
                    App.getInstance().getUser_2().userHeadlink, rvPic,
                    App.getInstance().getHeadImageOptions());
            SharedPreferencesHelper.saveString("userFileLink", App.getInstance().getUser_2().userHeadlink);
        }
    }

    public void setNickName(String name) {
        // Changes only the label, not the cached User.
        tvNickname.setText(name);
    }

    /**
     * 签到
     */
    public void getSaveSign() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Expects a signed-in user; onClick only calls this after Util.toLogin returns true.
        map.put("userId", App.getInstance().getUser_2().userId);
        MainAc.getInstance.showProgressDialog();
        UserManager.getInstance().getSaveSign(context, map,
                new ServiceCallback<CommonResult<User>>() {

                    @Override
                    public void done(int what, CommonResult<User> obj, String res) {
                        MainAc.getInstance.hideProgressDialog();
                        // On success the icon switches and signStatus becomes "1", so further taps
                        // send no request; the coin count comes from the reply.
                        tvSign.setImageResource(R.drawable.btn_signed_in);
                        signStatus = "1";
                        tvJfNum.setText(obj.data.userCoin + "");
                        // The toast names the points earned only when isaddpoint is "1".
                        if ("1".equals(obj.data.isaddpoint)) {
                            MainAc.getInstance.dialogToast("签到成功,积分+" + obj.data.point);
                        } else {
                            MainAc.getInstance.dialogToast("签到成功");
                        }
                    }

                    @Override
                    public void error(String msg) {
                        // The progress dialog is closed on both outcomes before the message is
                        // shown.
                        MainAc.getInstance.hideProgressDialog();
                        MainAc.getInstance.dialogToast(msg);
                    }
                });
    }

    public void getUserInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Without a user the page is reset to the guest view, but the request still goes out, with
        // no userId.
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        } else {
            userNotLogin();
        }
        // "0" asks for the caller's own profile.
        map.put("isOtherUser", "0");
        UserManager.getInstance().getUserInfo(context, map,
                new ServiceCallback<CommonResult<User>>() {
                    @Override
                    public void error(String msg) {
                        // A failed request clears the cached user without redrawing the page.
                        App.getInstance().setUser(null);
                    }

                    @Override
                    public void done(int what, CommonResult<User> obj, String res) {
                        if (obj != null && obj.data != null) {
                            // The user is cached before showUserInfo reads it back, and
                            // showUserInfo runs before showUserHead because it sets the user field
                            // that showUserHead uses.
                            App.getInstance().setUser(obj.data);
                            showUserInfo();
                            showUserHead();
                        }
                    }
                });
    }

    /**
     * 未登录时 初始化界面
     */
    public void userNotLogin() {
        // Resets every profile widget to guest defaults: login button shown, sign, edit and sex
        // hidden, counts at "0".
        tvLogin.setVisibility(View.VISIBLE);
        tvSign.setVisibility(View.GONE);
        ivEdit.setVisibility(View.GONE);
        ivSex.setVisibility(View.GONE);

        tvNickname.setText("咕噜吧啦的小伙伴");
        tvGzNum.setText("0");
        tvFsNum.setText("0");
        tvJfNum.setText("0");
        tvSingNum.setText("");
        all_show_one.setVisibility(View.VISIBLE);
        iv_zoom.setImageResource(R.drawable.space3);
        tvInfo.setText("这位修士静心修音ing，暂时不想说话。");
        tv_info1.setText("这位修士静心修音ing，暂时不想说话。");
        arrow_down.setVisibility(View.GONE);
        all_show.setVisibility(View.GONE);
        img_red.setVisibility(View.GONE);
        iv_renzheng.setVisibility(View.GONE);
        img_red.setVisibility(View.GONE);
        ll_s.setVisibility(View.GONE);
        ll_song_view.setVisibility(View.GONE);

        if (!dbsql.isOpen()) {
            dbsql = dbHelper.getWritableDatabase();
        }
        // Guest mode counts songs stored with userid 0, using the same display rule as
        // showUserInfo.
        Cursor cu = dbsql.rawQuery(
                "select COUNT(distinct id) from SQLSong  where userid=0", null);
        if (cu.moveToFirst()) {
            countSize = cu.getInt(0);
        } else {
            tvDiskNum.setVisibility(View.GONE);
        }
        cu.close();

        tvDiskNum.setVisibility(View.VISIBLE);
        if (countSize == 0) {
            tvDiskNum.setText("");
        } else {
            tvDiskNum.setText(countSize + "");
        }
        // Drops any earlier user's head image and background in favour of the bundled defaults.
        rvPic.setImageResource(R.drawable.default_head);
        iv_zoom.setImageResource(R.drawable.space3);
    }

    public void setSign(String sign) {
        // Both text views are updated before the task re-fits the fold state to the new line
        // count.
        tvInfo.setText(sign);
        tv_info1.setText(sign);
        new myAsyncTask().execute();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {// 消息
            case R.id.ll_a:
                // Util.toLogin guards the screens that need an account; the intent is only started
                // when it returns true.
                if (Util.toLogin(context)) {
                    intent = new Intent(context, MessageAcCenter.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_b:
                intent = new Intent(context, MyWorkOneAc.class);
                intent.putExtra("pageType", "myPlay");
                startActivity(intent);
                break;
            case R.id.tv_info:
                flages = false;
                new myAsyncTask().execute();
                break;
            case R.id.tv_login:
                // Tapping the login button only calls Util.toLogin; both outcomes end the handler.
                if (!Util.toLogin(context)) {
                    return;
                }
                break;
            case R.id.iv_search:// 搜索
                intent = new Intent(context, SeachAc.class);
                startActivity(intent);
                ((MainAc) context).overridePendingTransition(R.anim.activity_open,
                        0);// 打开搜索动画
                break;
            case R.id.ll_g:
                intent = new Intent(context, AboutAc.class);
                startActivity(intent);
                break;
            case R.id.iv_disk:// 进入播放页
                intent = new Intent(context, PlayAc.class);
                startActivity(intent);
                break;
            case R.id.ll_d:
                intent = new Intent(context, MyDownloadAcNew.class);
                // Opens the download screen with type "0".
                intent.putExtra("type", "0");
                startActivity(intent);
                break;
            case R.id.ll_e:// 收藏
                if (Util.toLogin(context)) {
                    intent = new Intent(context, MySongAc.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_f:
                intent = new Intent(context, SettingAc.class);
                startActivity(intent);
                break;
            case R.id.ll_s:// 我的歌曲
                if (Util.toLogin(context)) {
                    intent = new Intent(context, MyWorkOneAc.class);
                    intent.putExtra("pageType", "myWork");
                    startActivity(intent);
                }
                break;
            case R.id.iv_edit:
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请连接网络后重试");
                } else {
                    if (Util.toLogin(context)) {
                        intent = new Intent(context,PersonInfoAc.class);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.tv_sign:
                // A sign request needs network, a successful toLogin check and a current status of
                // "0".
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请连接网络后重试");
                } else {
                    if (Util.toLogin(context)) {
                        if (signStatus.equals("0")) {
                            getSaveSign();
                        }
                    }
                }
                break;
            case R.id.ll_guanzhu:// 关注
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请连接网络后重试");
                } else {
                    intent = new Intent(context, AttentionAc.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_fensi:// 粉丝
                if (!NetworkUtils.isConnected(context)) {
                    App.toast("当前无网络，请连接网络后重试");
                } else {
                    intent = new Intent(context, MyFansAc.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_info1:
                // true makes myAsyncTask keep the expanded view; tv_info below sets it to false
                // for the collapsed one.
                flages = true;
                new myAsyncTask().execute();
                break;


            case R.id.arrow_down:
                // Expanding swaps the collapsed view for the full text and shows the up arrow;
                // arrow_up below does the reverse.
                all_show_one.setVisibility(View.GONE);
                arrow_up.setVisibility(View.VISIBLE);
                all_show.setVisibility(View.VISIBLE);
                break;
            case R.id.arrow_up:
                all_show_one.setVisibility(View.VISIBLE);
                arrow_down.setVisibility(View.VISIBLE);
                all_show.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 下载
     */
    public String reload() {
        // Completed tasks come first, then those still downloading; a null list from either query
        // is skipped. For example 3 completed and 2 downloading give "5".
        listTask.clear();
        List<DownloadTask> listA = downloadManager
                .loadDownloadingTaskFromDB();
        List<DownloadTask> listB = downloadManager
                .loadDownloadCompletedTaskFromDB();
        if (listB != null) {
            listTask.addAll(listB);
        }
        if (listA != null) {
            listTask.addAll(listA);
        }
        return String.valueOf(listTask.size()) + "";
    }

    /**
     * 获取我收藏的歌单列表
     */
    private void getCollectionMySongList() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The badge shows own sheets plus favorites, e.g. 2 own and 3 favorites show "5"; a total
        // of 0 hides it.
        map.put("userId", App.getInstance().getUser_2().userId);
        UserManager.getInstance().getMysonglistFavorites(context, map, new ServiceCallback<CommonListResult<SongSheetEntity>>() {
            @Override
            public void done(int what, CommonListResult<SongSheetEntity> obj, String res) {
                if (obj.data.size() > 0) {
                    countfavorite = obj.data.size();
                    if (countfavorite + countSongSheet == 0) {
                        tvSingNum.setVisibility(View.GONE);
                    } else {
                        tvSingNum.setText("" + (countfavorite + countSongSheet));
                        tvSingNum.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no favorites only the own count is used, and the badge is hidden when
                    // that is 0 as well.
                    if(countSongSheet == 0){
                        tvSingNum.setVisibility(View.GONE);
                    }else{
                        tvSingNum.setText("" + countSongSheet);
                        tvSingNum.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void error(String msg) {
                // On failure the message is toasted and the badge keeps its old value.
                App.toast(msg);
            }
        });
    }

    /**
     * 我的歌单列表接口
     */
    private void getMySongList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("myuserId", App.getInstance().getUser_2().userId);
        UserManager.getInstance().getMySonglist(context, map,
                new ServiceCallback<CommonListResult<SongSheetEntity>>() {
                    @Override
                    public void done(int what, CommonListResult<SongSheetEntity> obj,
                                     String res) {
                        // Stores the own count, then always requests favorites, so the badge is
                        // only updated once both replies are in.
                        if (obj.data.size() > 0) {
                            countSongSheet = obj.data.size();
                        } else {
                            countSongSheet = 0;
                        }
                        getCollectionMySongList();
                    }

                    // On failure the favorites request is never sent and the badge keeps its old
                    // value.
                    @Override
                    public void error(String msg) {

                    }
                });
    }

    /**
     * Does no background work; onPostExecute runs on the UI thread after the task round trip, by
     * which time tvInfo has usually been laid out and getLineCount gives a usable value.
     */
    private class myAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            lineCount = tvInfo.getLineCount();
            // With flages true the expanded view stays, with an up arrow only when the text runs
            // past one line.
            if (flages) {
                if (lineCount > 1) {
                    all_show_one.setVisibility(View.GONE);
                    arrow_up.setVisibility(View.VISIBLE);
                    all_show.setVisibility(View.VISIBLE);
                } else {
                    all_show_one.setVisibility(View.GONE);
                    arrow_up.setVisibility(View.GONE);
                    all_show.setVisibility(View.VISIBLE);
                }
            } else {
                // With flages false multi-line text collapses behind a down arrow; a single line
                // shows the expanded view with no arrow, as in the true branch.
                if (lineCount > 1) {
                    all_show_one.setVisibility(View.VISIBLE);
                    arrow_down.setVisibility(View.VISIBLE);
                    all_show.setVisibility(View.GONE);
                } else {
                    all_show_one.setVisibility(View.GONE);
                    arrow_up.setVisibility(View.GONE);
                    all_show.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
