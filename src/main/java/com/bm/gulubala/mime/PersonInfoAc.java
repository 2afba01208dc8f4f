/*
 * Shows the logged-in user's profile (head image, nickname, gender, birthday, address, signature)
 * and lets the user change it through a photo dialog, gender and address dialogs, a date picker
 * and separate edit screens. onCreate calls initView, which builds the dialogs and listeners and
 * then fills the views from App's user through setData and getUserInfo. Edits live only in the
 * TextViews and in the sexName, priveName and city fields until getUpdateUser reads the TextViews
 * back into a request, which happens on the back key or the left title button. A new head image
 * goes separately: onPhotoTaked stores the path and getUpdateUserImage uploads it. The static
 * intance field exposes the live instance, whose setNickName and setSign update the shown values.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseCaptureActivity;
import com.bm.dialog.AddSelectDialog;
import com.bm.dialog.AddSexDialog;
import com.bm.dialog.ThreeButtonDialog;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.fm.MineFm;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.RoundImageView60dip;
import com.garteren.widget.TimePickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PersonInfoAc extends BaseCaptureActivity implements
        View.OnClickListener {
    /**
     * Static reference to the live instance, set in onCreate and set to null when back is pressed
     * without the date picker open.
     */
    public static PersonInfoAc intance;
    private ScrollView mScrollView;
    private LinearLayout ll_head, llNickname, llSex, llBirth, llAddress, ll_my_sign;
    private RoundImageView60dip rvHead;
    private TextView tvNickname, tvSex, tvBirth, tvAddress, txt_signature;
    private Context context;
    TimePickerView pvTime;
    private ThreeButtonDialog buttonDialog;
    AddSelectDialog diaAddr;
    AddSexDialog diaSex;
    User user;
    /**
     * Gender choices handed to diaSex, filled in initView before the dialog is built.
     */
    private List<String> listSex = new ArrayList<String>();
    /**
     * Path of the last captured or picked image, set by onPhotoTaked and used by
     * getUpdateUserImage both as the upload file and as the local display URI.
     */
    String imagePath = "";
    /**
     * Last known gender, used to preselect the gender dialog; empty means no preselection.
     */
    private String sexName = "";
    /**
     * Province and city parsed from the saved address or chosen in the address dialog; both must
     * be non-empty for the address dialog to be preselected.
     */
    private String priveName = "";
    private String city = "";
    public String flag = "0";
    /**
     * Message code 101 runs logout on the main thread; every other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 101:
                    logout();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Shared formatter used only by getDateToString; getTime builds its own instead.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_personinfo);
        setTitleName("个人资料");
        context = this;
        intance = this;
        // initView needs the layout set by contentView, and it ends by loading the user data.
        initView();
    }

    @Override
    public void ibClickRight() {
        super.ibClickRight();
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }

    @Override
    public void clickLeft() {
        super.clickLeft();
        user = App.getInstance().getUser_2();
        if (user != null
                && (!TextUtils.isEmpty(tvBirth.getText()
                .toString())
                || !TextUtils.isEmpty(tvAddress.getText().toString())
                || !TextUtils.isEmpty(txt_signature.getText().toString())|| !TextUtils.isEmpty(tvSex.getText().toString())

        )) {
            getUpdateUser();
        }
        return;
    }

    public void setData() {
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIbRightImg(R.drawable.ic_center_disk);
    }

    public void getUserInfo() {
        // Takes App's current user when present; otherwise the previously held user field is kept.
        if (App.getInstance().getUser_2() != null) {
            user = App.getInstance().getUser_2();
        }
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.userHeadlink,
                    rvHead, App.getInstance()
                            .getHeadImageOptions());
            tvNickname.setText(user.userNickname);
            tvSex.setText(user.userGender);
            if (!TextUtils.isEmpty(user.userBirthday)) {
                // Keeps the date part only, so "1990-05-01 00:00:00" shows as "1990-05-01";
                // getUpdateUser appends the time again.
                tvBirth.setText(user.userBirthday.split(" ")[0]);
            } else {
                tvBirth.setText(null);
            }

            // Any exception while parsing the address, such as a missing second part after
            // splitting, leaves the address text empty.
            try {
                if (user.userAddress != null) {
                    // An address of exactly "中国" has no province or city part, so it is shown as
                    // is and the province and city parsing below is skipped.
                    if (user.userAddress.equals("中国")) {
                        tvAddress.setText("中国");
                    } else {
                    if (user.userAddress.startsWith("中国")) {
                        // Drops the first three characters, so "中国.广东.广州" becomes "广东.广州" before
                        // the dot split below.
                        user.userAddress = user.userAddress.substring(3);
                    } else if (user.userAddress.startsWith("海外")) {
                        priveName = "海外";
                        city = user.userAddress.substring(3);
                    }
                    // With a dot the first part is the province and the second the city, e.g.
                    // "广东.广州" gives priveName "广东" and city "广州".
                    if (user.userAddress.contains(".")) {

                        // split takes a regular expression, so the dot is escaped to split on a
                        // literal dot.
                        String[] strs = user.userAddress.split("\\.");

                        if (strs.length >= 1) {
                            priveName = strs[0];
                            city = strs[1];
                        } else {
                            city = strs[0];
                        }

                    } else {
                        // Without a dot the whole string is the city and priveName keeps whatever
                        // value it held before.
                        city = user.userAddress;
                    }
                    // Shows the city alone when either part is missing, otherwise "province city"
                    // with a space, e.g. "广东 广州", which getUpdateUser turns back into "广东.广州".
                    if (priveName == null || priveName == ""|| city == null || city == "") {
                        tvAddress.setText(city);
                    } else
						tvAddress.setText(priveName + " " + city);
                    }

                } else {
                    tvAddress.setText(null);
                }
            } catch (Exception e) {
                tvAddress.setText(null);
            }
            // Remembered so the gender dialog can open on the current value.
            sexName = user.userGender;

            txt_signature.setText(user.userSignature);
        }
        ll_head.setFocusable(true);
        ll_head.setFocusableInTouchMode(true);
    }

    public void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        rvHead = (RoundImageView60dip) findViewById(R.id.rv_head);
        llNickname = (LinearLayout) findViewById(R.id.ll_nickname);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        llSex = (LinearLayout) findViewById(R.id.ll_sex);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        llBirth = (LinearLayout) findViewById(R.id.ll_birth);
        tvBirth = (TextView) findViewById(R.id.tv_birth);
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        txt_signature = (TextView) findViewById(R.id.txt_signature);
        ll_my_sign = (LinearLayout) findViewById(R.id.ll_my_sign);

        // Head-image dialog with two choices, camera or album; autoHide closes it after a button
        // is used.
        buttonDialog = new ThreeButtonDialog(context)
                .setFirstButtonText("拍照")
                .setBtn1Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        takePhoto();
                    }
                })

                .setThecondButtonText("从手机相册选择")
                .setBtn2Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        pickPhoto();
                    }
                }).autoHide();
        rvHead.setOnClickListener(this);
        llNickname.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llBirth.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        ll_head.setOnClickListener(this);
        ll_my_sign.setOnClickListener(this);

        // Address dialog; its confirm callback updates both the shown text and the province and
        // city fields used for later preselection.
        diaAddr = new AddSelectDialog(context, new AddSelectDialog.CancleClick() {

            @Override
            public void click(View arg) {
                diaAddr.dismiss();
            }

            @Override
            public void clickConform(String arg) {
                tvAddress.setText(arg);
                // Accepts a dot or a space as separator: "广东.广州" becomes "广东 广州" and splits into
                // province "广东" and city "广州".
                String argByEnter = arg.replace(".", " ");
                priveName = argByEnter.split(" ")[0];
                city = argByEnter.split(" ")[1];
                diaAddr.dismiss();

            }

        });
        listSex.add("男");
        listSex.add("女");
        listSex.add("保密");

        diaSex = new AddSexDialog(context, new AddSexDialog.CancleClick() {
            @Override
            public void click(View arg) {
                diaSex.dismiss();
            }

            @Override
            public void clickConform(String arg) {
                tvSex.setText(arg);
                sexName = arg;
                diaSex.dismiss();
            }
        }, listSex);
        // Runs last so every view and dialog exists before the user data is shown.
        setData();
    }

    /**
     * Updates only the shown nickname; nothing is sent to the server here.
     */
    public void setNickName(String name) {
        tvNickname.setText(name);
    }

    /**
     * Updates only the shown signature; it is sent on the next getUpdateUser call.
     */
    public void setSign(String sign) {
        txt_signature.setText(sign);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head:
                buttonDialog.show();
                break;
            case R.id.rv_head:
                buttonDialog.show();
                break;
            case R.id.ll_nickname:
                Intent intent = new Intent(context, EditPersonInfoAc.class);
                intent.putExtra("pageType", "nickName");
                // Passes the current nickname so the edit screen can start from it.
                intent.putExtra("strName", tvNickname.getText());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.ll_sex:
                diaSex.show();
                // Preselection is applied after show and only when a gender is known.
                if (!TextUtils.isEmpty(sexName)) {
                    diaSex.setFirstName(sexName);
                }
                break;
            case R.id.ll_birth:
                showDataDialog();
                break;
            case R.id.ll_address:
                diaAddr.show();
                // The address dialog is preselected only when both province and city are known.
                if (!TextUtils.isEmpty(priveName) && !TextUtils.isEmpty(city)) {
                    diaAddr.setFirstName(priveName, city);
                }
                break;
            case R.id.ll_my_sign:
                Intent intent1 = new Intent(context, EditPersonInfoForSignActivity.class);
                intent1.putExtra("strName", txt_signature.getText());
                startActivity(intent1);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            default:
                break;
        }
    }

    public void getUpdateUser() {
        // Sends the profile built from what the views show, not from the User object, so any
        // unsaved dialog or picker choice is included.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        String birthDay = null;
        String birthAddresws = null;
        if (!TextUtils.isEmpty(tvBirth.getText())) {
            // An empty birthday is sent as null; otherwise midnight is appended, e.g. "1990-05-01"
            // becomes "1990-05-01 00:00:00".
            birthDay = tvBirth.getText().toString() + " 00:00:00";
        }
        map.put("userBirthday", birthDay);
        if (tvAddress.getText().toString() != null && tvAddress.getText().toString() != "") {
            // Reverses the display format: "广东 广州" is sent as "广东.广州".
            birthAddresws = tvAddress.getText().toString().replace(" ", ".");
        }
        map.put("userAddress", birthAddresws);
        map.put("userSignature", txt_signature.getText().toString());
        map.put("userGender", tvSex.getText().toString());
        UserManager.getInstance().updateUser(context, map,
                new ServiceCallback<CommonResult<String>>() {
                    @Override
                    public void done(int what, CommonResult<String> obj,
                                     String res) {
                        // On success the signature is mirrored to MineFm's instance, or a default
                        // text is used when it is empty; exceptions, for example when that
                        // instance is null, are swallowed so the save result is not affected.
                        if (txt_signature.getText().toString() != null && !TextUtils.isEmpty(txt_signature.getText().toString())) {
                            try {
                                MineFm.intance.setSign(txt_signature.getText().toString());
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                MineFm.intance.setSign("这位修士静心修音ing，暂时不想说话。");
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void error(String msg) {
                        // Failures only show a toast; the local values are left as the user edited
                        // them.
                        App.toast(msg);
                    }
                });
    }

    private void logout() {
        // Keeps the stored phoneEmail by saving its own value back, while the password, user JSON
        // and head link are cleared and App's user is set to null.
        MobclickAgent.onProfileSignOff();
        SharedPreferencesHelper.saveString("phoneEmail",
                SharedPreferencesHelper.getString("phoneEmail"));
        SharedPreferencesHelper.saveString("password", null);
        App.getInstance().setUser(null);
        SharedPreferencesHelper.saveJSON("user", null);
        SharedPreferencesHelper.saveBoolean("loginout", false);
        SharedPreferencesHelper.saveString("myHeadFileLink", null);
        this.finish();// 登出后直接finish
        // Playback that is running continues through PlayAc's instance after this screen closes.
        if (MusicPlayer.isPlaying() && PlayAc.intances != null) {
            PlayAc.intances.addSongPlay();
        }
        overridePendingTransition(R.anim.activity_open, 0);
    }

    public void getUpdateUserImage() {
        // Uploads imagePath for the current user; the progress dialog is hidden in both the
        // success and error callbacks.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", App.getInstance().getUser_2().userId);
        showProgressDialog();
        UserManager.getInstance().updateUserImage(context, imagePath, map,
                new ServiceCallback<CommonResult<String>>() {
                    @Override
                    public void done(int what, CommonResult<String> obj,
                                     String res) {
                        hideProgressDialog();

                        ImageLoader.getInstance().displayImage(
                                "file://" + imagePath, rvHead,
                                App.getInstance()
                                        .getListViewDisplayImageOptions());
                        SharedPreferencesHelper.saveString("myHeadFileLink",
                                "file://" + imagePath);
                        SharedPreferencesHelper.saveBoolean(
                                "myHeadFileLinkisShow", true);
                    }

                    @Override
                    public void error(String msg) {
                        hideProgressDialog();
                        dialogToast(msg);
                    }
                });
    }

    //	选择生日
    private void showDataDialog() {
        // Starts the picker on the shown birthday parsed as yyyy-MM-dd, or on today when none is
        // shown; the chosen date is formatted back with getTime.
        pvTime = new TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        if (TextUtils.isEmpty(tvBirth.getText())) {
            pvTime.setTime(new Date());
        } else {
            pvTime.setTime(Util.stringToDate(tvBirth.getText().toString().trim(), "yyyy-MM-dd"));
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tvBirth.setText(getTime(date));
            }
        });
        pvTime.show();
    }

    public String getDateToString(long time) {
        Date d = new Date(time);
        return sf.format(d);
    }

    public static String getTime(Date date) {
        // Uses its own formatter per call because the method is static and cannot use the instance
        // field sf.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open date picker and consumes the key; otherwise it clears the
        // static instance, saves when a user is held and lets the base class handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pvTime != null && pvTime.isShowing()) {
                pvTime.dismiss();
                return true;
            }
            intance = null;
            if (user != null) {
                getUpdateUser();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPhotoTaked(String photoPath) {
        imagePath = photoPath;
        getUpdateUserImage();
    }
}
