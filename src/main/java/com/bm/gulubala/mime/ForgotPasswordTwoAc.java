/*
 * Asks for a password twice, checks it, then picks the server call by pageType. "register" sends
 * phone, password and code to newRegister. "setNewPwdForThird" sends phone, password, userId,
 * authType and authId to changePassword. Any other value sends phone, password and code to
 * changePassword. One shared callback closes the page on success and, except in the third-party
 * case, also closes ForgotPasswordOneAc.
 */
package com.bm.gulubala.mime;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;

import java.util.HashMap;

/**
 * 设置密码：注册（pageType "register"）、找回密码（其他），均用已验证的手机号和验证码；
 * "setNewPwdForThird" 为第三方账号设置登录密码。
 */
public class ForgotPasswordTwoAc extends BaseActivity {

    private EditText et_password, et_password_again;
    private String pageType, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_forgot_password_two);
        // pageType is null when the caller passes none; the constant-first equals calls then treat
        // it as the password-reset case.
        pageType = getIntent().getStringExtra("pageType");
        phone = getIntent().getStringExtra("phone");
        setTitleName("register".equals(pageType) ? "注册" : "设置密码");
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String password = et_password.getText().toString().trim();
        // Empty input gets its own message before the length rule, under which "abc12" (5
        // characters) fails.
        if (TextUtils.isEmpty(password)) {
            dialogToast("请输入密码");
            return;
        } else if (password.length() < 6) {
            dialogToast("密码不能少于6位");
            return;
        } else if (!password.equals(et_password_again.getText().toString().trim())) {
            dialogToast("两次输入的密码不一致");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("password", password);
        // Built before the branch, so all three requests share the same success and error
        // handling.
        ServiceCallback<CommonResult<User>> callback = new ServiceCallback<CommonResult<User>>() {
            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                hideProgressDialog();
                if ("setNewPwdForThird".equals(pageType)) {
                    App.toast("密码设置成功");
                } else {
                    App.toast("register".equals(pageType) ? "注册成功，请登录" : "密码修改成功，请登录");
                    // Finishing the first step as well returns the user past both screens; the
                    // field is null if that screen was never created.
                    if (ForgotPasswordOneAc.intance != null) {
                        ForgotPasswordOneAc.intance.finish();
                    }
                }
                finish();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        };
        // Shown once for whichever request follows; the shared callback hides it on both outcomes.
        showProgressDialog();
        if ("register".equals(pageType)) {
            map.put("code", getIntent().getStringExtra("code"));
            UserManager.getInstance().newRegister(this, map, callback);
        } else if ("setNewPwdForThird".equals(pageType)) {
            // Requires a logged-in user, because getUser_2() is dereferenced directly.
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("authType", getIntent().getStringExtra("authType"));
            map.put("authId", getIntent().getStringExtra("authId"));
            UserManager.getInstance().changePassword(this, map, callback);
        } else {
            map.put("code", getIntent().getStringExtra("code"));
            UserManager.getInstance().changePassword(this, map, callback);
        }
    }
}
