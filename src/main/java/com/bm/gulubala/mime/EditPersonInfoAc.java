/*
 * Edits a single line of text in one of three modes chosen by the "pageType" extra. "weibo" checks
 * that a typed address can be opened. "createSong" creates a song list and, if a comma-separated
 * "songId" extra was given, adds those songs to it. Any other value edits the nickname. initView
 * sets the titles, the pre-filled text and maxNum for the mode before the input filter and
 * TextWatcher are attached. The watcher blocks spaces, blocks emoji in the first two modes, trims
 * to maxNum units and updates the remaining-count label. The right button validates and submits
 * for the current mode; the left button and Back close the page with the close animation.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;

import java.net.URL;
import java.util.HashMap;

public class EditPersonInfoAc extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView tv_left, tv_center, tv_right, tv_sizeLeng;
    private EditText et_sign;
    private String pageType = "";
    /**
     * Holds the raw "songId" extra; it is only read in createSong mode, and an empty value means
     * the list is created without adding songs.
     */
    String songId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_person_info);
        context = this;
        initView();
    }

    public void initView() {
        tv_sizeLeng = findTextViewById(R.id.tv_sizeLeng);
        tv_left = findTextViewById(R.id.tv_left);
        tv_right = findTextViewById(R.id.tv_right);
        tv_center = findTextViewById(R.id.tv_center);
        et_sign = findEditTextById(R.id.et_sign);
        pageType = getIntent().getStringExtra("pageType");
        if (pageType.equals("weibo")) {
            tv_center.setText("微博地址");
        } else if (pageType.equals("createSong")) {//新建歌单
            // songId is only read in createSong mode; in other modes it stays empty.
            songId = getIntent().getStringExtra("songId");
            tv_sizeLeng.setVisibility(View.VISIBLE);
            tv_sizeLeng.setText("20字");
            tv_center.setText("新建歌单");
            et_sign.setText("新建歌单");
            tv_right.setText("完成");
        } else {
            tv_center.setText("修改昵称");
            tv_sizeLeng.setVisibility(View.VISIBLE);
            tv_sizeLeng.setText("20字");
        }

        if (!pageType.equals("createSong")) {
            strName = getIntent().getStringExtra("strName");
            et_sign.setText(getIntent().getStringExtra("strName"));
            if (getIntent().getStringExtra("strName") != null) {
                if (getIntent().getStringExtra("strName").length() > 0) {
                    // The hint counts from 12 characters, as setLeftCount's (24 - units) / 2 does.
                    int userNameLength = Util.getChineseLength(getIntent().getStringExtra("strName"));
                    if (userNameLength > 0) {
                        tv_sizeLeng.setText((12 - userNameLength) + "字");
                    } else {
                        tv_sizeLeng.setText("12字");
                    }
                }
            } else {
                tv_sizeLeng.setText("12字");
            }
        } else {
            // createSong starts with an empty field, so the default title set above does not
            // remain.
            et_sign.setText("");
        }
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        et_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_sign.setCursorVisible(true);
            }
        });
        // maxNum is set after the text is pre-filled, and the filter and watcher are attached
        // last, so the pre-filled text is neither cut by the LengthFilter nor run through the
        // watcher.
        if (pageType.equals("createSong")) {
            maxNum = 40;
        } else if (pageType.equals("weibo")) {
            maxNum = 200;
        } else {
            maxNum = 24;
        }
        initEditTextWatch();
    }

    private String strName = "";
    /**
     * Stays 0 until initView picks 40, 200 or 24 for the mode.
     */
    int maxNum = 0;

    private void initEditTextWatch() {
        et_sign.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxNum)});
        et_sign.addTextChangedListener(mTextWatcher);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the character just before the cursor is checked, so a space or emoji pasted
            // anywhere else stays in the field.
            int index = et_sign.getSelectionStart() - 1;
            if (index >= 0) {
                if (s.charAt(index) == ' ') {
                    App.toast("不能输入空格");
                    Editable edit = et_sign.getText();
                    edit.delete(index, index + 1);//删除空格
                    return;
                } else if (pageType.equals("weibo")) {
                    if (Util.isEmojiCharacter(s.charAt(index))) {
                        Editable edit = et_sign.getText();
                        // Deleting while the watcher is still attached fires afterTextChanged
                        // again, which then runs the length trim on the remaining text.
                        edit.delete(index, index + 1);//删除表情
                        dialogToast("微博地址只支持中英文、数字和符号");
                        return;
                    }
                } else if (pageType.equals("createSong")) {
                    if (Util.isEmojiCharacter(s.charAt(index))) {
                        Editable edit = et_sign.getText();
                        edit.delete(index, index + 1);//删除表情
                        dialogToast("歌单名称只支持中英文、数字和符号");
                        return;
                    }
                }
            }
            editStart = et_sign.getSelectionStart();
            editEnd = et_sign.getSelectionEnd();
            // Detached so the trimming edits and setText below do not call this method again; it
            // is re-added at the end.
            et_sign.removeTextChangedListener(mTextWatcher);
            int lengthBefore = s.length();
            if (!TextUtils.isEmpty(et_sign.getText())) {
                // 当输入字符个数超过限制的大小时，进行截断操作
                while (Util.calculateLength(s.toString()) > maxNum) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
            }
            if (s.length() != lengthBefore) {
                // Rewritten only when characters were removed; editStart then points where the
                // cursor ended up after the trim.
                et_sign.setText(s);
                et_sign.setSelection(editStart);
            }
            et_sign.addTextChangedListener(mTextWatcher);
            setLeftCount(maxNum);
        }
    };

    private void setLeftCount(int maxNum) {
        // Shows half the remaining units, rounded down, since Math.floor returns a double whose
        // "7.0" form is cut to "7"; with maxNum 24 and a measure of 9, (24 - 9) * 0.5 = 7.5
        // becomes "7字".
        tv_sizeLeng.setText(String.valueOf(Math.floor((maxNum - getInputCount()) * 0.5)).toString().replace(".0", "") + "字");
        // The toast text names 12, but it fires in every mode, at whatever maxNum the mode uses.
        if (Util.calculateLength(et_sign.getText().toString()) >= maxNum) {
            App.toast("昵称不能超过12个字");
        }
    }

    private long getInputCount() {
        return Util.calculateLength(et_sign.getText().toString());

    }


    public void saveSonglist() {
        HashMap<String, String> map = new HashMap<>();
        // Requires a current user from getUser_2.
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("songlistTitle", et_sign.getText().toString());
        showProgressDialog();
        UserManager.getInstance().saveSonglist(context, map, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                hideProgressDialog();
                // obj.data is used as the new list's id when songs are to be added; the progress
                // dialog is already hidden before that second request starts.
                if (!TextUtils.isEmpty(songId)) {
                    saveSonglistDetails(obj.data);
                } else {
                    dialogToast("创建成功");
                    finish();
                }
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }

    /**
     * 将歌曲添加到歌单
     */
    public void saveSonglistDetails(String songlistId) {
        // Empty pieces are dropped and the rest joined with single commas; for example ",12,,34,"
        // splits to "", "12", "", "34" and becomes "12,34".
        String str[] = songId.split(",");
        String strSongId = "";
        for (int i = 0; i < str.length; i++) {
            if (!TextUtils.isEmpty(str[i])) {
                strSongId += str[i] + ",";
            }
        }
        if (strSongId != null && strSongId.length() > 0) {
            // Strips the trailing comma; if every piece was empty the id string stays "" and is
            // sent as is.
            strSongId = strSongId.substring(0, strSongId.length() - 1);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("songlistId", songlistId);
        map.put("songId", strSongId);
        map.put("userId", App.getInstance().getUser_2().userId);
        UserManager.getInstance().saveSonglistDetails(context, map, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                dialogToast("添加成功");
                // The page closes only after the songs are added; on error it stays open with the
                // message shown.
                finish();
            }

            @Override
            public void error(String msg) {
                dialogToast(msg);
            }
        });
    }


    /**
     * 修改用户昵称
     */
    public void getUpdateUser() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("userNickname", et_sign.getText().toString());
        showProgressDialog();
        UserManager.getInstance().updateUser(context, map, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                // Pushes the new name into PersonInfoAc's live instance before closing.
                PersonInfoAc.intance.setNickName(et_sign.getText().toString());
                finish();
                hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, so the keyboard is hidden before the screen closes or submits.
        Util.hideSoft(context, et_sign);
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                overridePendingTransition(0, R.anim.activity_close);
                break;
            case R.id.tv_right:
                if (pageType.equals("weibo")) {
                    // The trimmed text becomes the URL, while the emptiness check below tests the
                    // untrimmed field.
                    final String wbdz = et_sign.getText().toString().trim();
                    if (!TextUtils.isEmpty(et_sign.getText())) {
                        // The address is opened on a worker thread, since Android refuses network
                        // access on the main thread; the page closes once it opens, and stays open
                        // to let the address be corrected when it does not.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URL url = new URL(wbdz);
                                    // Any failure to open, including a malformed URL, lands in the
                                    // catch below.
                                    url.openStream();
                                    System.out.println("连接可用");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            App.toast("微博地址不合法");
                                        }
                                    });
                                }
                            }
                        }).start();
                        // Leaves the switch so the finish() below runs only when the field is
                        // empty, which closes without any check.
                        break;
                    }
                    finish();
                } else if (pageType.equals("createSong")) {//新建歌单
                    if (TextUtils.isEmpty(et_sign.getText())) {
                        dialogToast("请输入歌单名称");
                    } else {
                        saveSonglist();
                    }
                } else {
                    if (TextUtils.isEmpty(et_sign.getText())) {
                        dialogToast("请输入昵称");
                    } else {//判断名称是否修改了
                        // An unchanged nickname closes the page without calling the server.
                        if (et_sign.getText().toString().equals(strName)) {//没改不修改接口
                            finish();
                        } else {
                            getUpdateUser();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes the page directly with the close animation and consumes the key; other keys
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.hideSoft(context, et_sign);
            finish();
            overridePendingTransition(0, R.anim.activity_close);
            return true;
        }
        return false;
    }

}
