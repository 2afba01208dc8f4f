/*
 * Shows the nickname screen of third-party sign-in, pre-filled with the name passed in the
 * "usernameThird" extra, and submits the edited name to UserManager.updateUser for the current
 * user. A TextWatcher blocks spaces and trims the text back to 20 units as measured by
 * Util.calculateLength. On success it updates the mine tab's nickname and opens
 * ForgotPasswordOneAc in "thirdLogin" mode. Leaving by the title's left button or the Back key
 * wipes the stored auth fields and the current user.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.gulubala.R;
import com.bm.gulubala.fm.MineFm;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.FilterBoundTextView;

import java.util.HashMap;

public class EditNickNameForThirdAc extends BaseActivity {

    /**
     * Points at the most recently created instance; onCreate sets it and nothing here clears it.
     */
    public static EditNickNameForThirdAc intance = null;
    private Context context;
    private EditText etSign;
    private FilterBoundTextView tv_login;
    private String usernameThird = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.thrid_login_nickname);
        // Read before initView so the field can be pre-filled; a missing extra sets the field to
        // null, which shows as an empty field.
        usernameThird = getIntent().getStringExtra("usernameThird");

        setTitleName("第三方登录");
        context = this;
        intance = this;
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume rather than once in onCreate.
        setIbRightImg(R.drawable.ic_center_disk);
    }


    public void initView() {
        etSign = findEditTextById(R.id.et_sign);
        tv_login = (FilterBoundTextView) findViewById(R.id.tv_login);
        etSign.setText(usernameThird);
        if (etSign.getText() != null) {
            // Puts the cursor after the pre-filled name so typing appends to it.
            etSign.setSelection(etSign.getText().length());
        }
        etSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSign.setCursorVisible(true);
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user from getUser_2 the tap does nothing; there is no message.
                if (App.getInstance().getUser_2() != null) {
                    getUpdateUser();
                }
            }
        });
        initEditTextWatch();
    }


    /***
     * 更新用户
     */
    public void getUpdateUser() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        // An empty nickname stops here with a toast and sends no request.
        if (!TextUtils.isEmpty(etSign.getText())) {
            map.put("userNickname", etSign.getText().toString());
            UserManager.getInstance().updateUser(context, map, new ServiceCallback<CommonResult<String>>() {
                @Override
                public void done(int what, CommonResult<String> obj, String res) {
                    if (etSign.getText() != null) {
                        // Any exception from setNickName is swallowed so that the move to the next
                        // page below still happens.
                        try {
                            // MineFm.intance is null when the mine tab was never opened.
                            MineFm.intance.setNickName(etSign.getText().toString());

                        } catch (Exception e) {
                        }
                    }
                    // This page is not finished, so it stays beneath ForgotPasswordOneAc on the
                    // back stack.
                    Intent intent = new Intent(EditNickNameForThirdAc.this, ForgotPasswordOneAc.class);
                    intent.putExtra("pageType", "thirdLogin");
                    startActivity(intent);

                }

                @Override
                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });
        } else {
            App.toast("请填写用户昵称");
        }
    }


    /**
     * Used both as the raw character cap of the LengthFilter and as the cap on
     * Util.calculateLength's measure in the watcher.
     */
    int maxNum = 20;

    private void initEditTextWatch() {
        etSign.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxNum)});
        etSign.addTextChangedListener(mTextWatcher);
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
            // The character just before the cursor is the one that was just typed; at position 0
            // there is nothing to check.
            int index = etSign.getSelectionStart() - 1;
            if (index >= 0) {
                if (s.charAt(index) == ' ') {
                    App.toast("不能输入空格");
                    Editable edit = etSign.getText();
                    // The listener is still attached here, so this delete fires afterTextChanged
                    // again, and the length checks run on that second pass.
                    edit.delete(index, index + 1);//删除空格
                    return;
                }
            }
            editStart = etSign.getSelectionStart();
            editEnd = etSign.getSelectionEnd();
            // Detached so that the deletes and setText below do not re-enter this method; it is
            // re-attached before returning.
            etSign.removeTextChangedListener(mTextWatcher);
            int lengthBefore = s.length();
            if (!TextUtils.isEmpty(etSign.getText())) {
                // 当输入字符个数超过限制的大小时，进行截断操作
                while (Util.calculateLength(s.toString()) > maxNum) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
            }
            // Text is rewritten and the cursor restored only when the loop removed something.
            if (s.length() != lengthBefore) {
                etSign.setText(s);
                etSign.setSelection(editStart);
            }
            etSign.addTextChangedListener(mTextWatcher);
            setLeftCount(maxNum);
        }
    };


    private void setLeftCount(int maxNum) {
        // Uses >=, so the warning also shows when the text sits exactly at 20 units, not only
        // after a trim.
        if (Util.calculateLength(etSign.getText().toString()) >= maxNum) {
            App.toast("昵称不能超过20个字符");
        }
    }


    //第三方登录点返回按钮
    @Override
    public void clickLeft() {
        //返回处理
        super.clickLeft();
        // Backing out discards the pending third-party sign-in: all five auth keys, the in-memory
        // user, the saved "user" JSON and the "loginout" flag are reset.
        SharedPreferencesHelper.saveString("authType", null);
        SharedPreferencesHelper.saveString("authId", null);
        SharedPreferencesHelper.saveString("authName", null);
        SharedPreferencesHelper.saveString("authToken", null);
        SharedPreferencesHelper.saveString("authExpire", null);

        App.getInstance().setUser(null);
        SharedPreferencesHelper.saveJSON("user", null);
        SharedPreferencesHelper.saveBoolean("loginout", false);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page with the close animation through clickLeft, which also clears the
        // stored auth and user.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.hideSoft(context, etSign);
            clickLeft();
            // clickLeft is called first, then the close animation replaces the default exit
            // transition; returning true keeps Back from being handled again.
            overridePendingTransition(0, R.anim.activity_close);
            return true;
        }
        return false;
    }
}
