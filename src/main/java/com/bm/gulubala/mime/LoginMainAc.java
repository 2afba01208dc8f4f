/*
 * Two login paths end the same way: the returned User is stored in App, credentials go to
 * SharedPreferences, and the screen closes. The password path validates the fields and calls
 * UserManager.login. The third-party path records authType on click, runs UMeng OAuth, keeps the
 * returned id, token and expiry, then fetches the platform profile for a name before calling
 * getUserInfoForThird. A first-time third-party account goes to EditNickNameForThirdAc instead of
 * closing.
 */
package com.bm.gulubala.mime;

import android.content.Intent;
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
import com.garteren.tool.SharedPreferencesHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号或邮箱加密码，或微信、QQ、微博授权登录；可去注册和找回密码。
 */
public class LoginMainAc extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the latest instance, set in onCreate.
     */
    public static LoginMainAc intance;

    private EditText et_phone, et_password;
    /** 第三方登录类型：1 微信，2 QQ，3 微博（与 AccountBDAc 一致）。 */
    private int authType;
    /**
     * Filled by authListener and read later by loginThird, so they hold the values from the most
     * recent successful authorization.
     */
    private String authId, authToken, authExpire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_login_main);
        setTitleName("登录");
        intance = this;
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        // 退出登录时保留的账号
        et_phone.setText(SharedPreferencesHelper.getString("phoneEmail"));
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.iv_weixin).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_register:
                // ForgotPasswordOneAc serves registration when given this extra; without it, it
                // runs password recovery.
                Intent intent = new Intent(this, ForgotPasswordOneAc.class);
                intent.putExtra("pageType", "register");
                startActivity(intent);
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, ForgotPasswordOneAc.class));
                break;
            case R.id.iv_weixin:
                // Set before OAuth starts, because loginThird reads it only after the platform
                // replies asynchronously.
                authType = 1;
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.iv_qq:
                authType = 2;
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.iv_weibo:
                authType = 3;
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.SINA, authListener);
                break;
            default:
                break;
        }
    }

    private void login() {
        final String phone = et_phone.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            dialogToast("请输入手机号或邮箱");
            return;
        } else if (TextUtils.isEmpty(password)) {
            dialogToast("请输入密码");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneEmail", phone);
        map.put("password", password);
        // Every password login sends this fixed client version string.
        map.put("version", "2.1.0");
        showProgressDialog();
        UserManager.getInstance().login(this, map, new ServiceCallback<CommonResult<User>>() {
            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                hideProgressDialog();
                // obj.data becomes the current user; the phone or email saved next is the trimmed
                // text the user typed.
                App.getInstance().setUser(obj.data);
                // MainAc 下次启动时用这两项自动登录
                SharedPreferencesHelper.saveString("phoneEmail", phone);
                SharedPreferencesHelper.saveString("password", password);
                // Both login paths save loginout as true.
                SharedPreferencesHelper.saveBoolean("loginout", true);
                App.toast("登录成功");
                finish();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }

    /** 授权后取平台上的昵称，再用第三方账号登录。 */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // WeChat names its keys unionid and access_token, while QQ and Weibo use uid and
            // accessToken; all three use expires_in.
            authId = platform == SHARE_MEDIA.WEIXIN ? data.get("unionid") : data.get("uid");
            authToken = platform == SHARE_MEDIA.WEIXIN ? data.get("access_token") : data.get("accessToken");
            authExpire = data.get("expires_in");
            // A second request fetches the platform profile, whose name becomes authName. Its
            // failure or cancellation shows the same toasts as the authorization step.
            UMShareAPI.get(LoginMainAc.this).getPlatformInfo(LoginMainAc.this, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    loginThird(data.get("name"));
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    App.toast("授权异常");
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    App.toast("授权取消");
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            App.toast("授权异常");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            App.toast("授权取消");
        }
    };

    private void loginThird(final String authName) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Sent as a number from 1 to 3, matching the button pressed.
        map.put("authType", String.valueOf(authType));
        map.put("authId", authId);
        map.put("authName", authName);
        map.put("authToken", authToken);
        map.put("authExpire", authExpire);
        showProgressDialog();
        UserManager.getInstance().getUserInfoForThird(this, map, new ServiceCallback<CommonResult<User>>() {
            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                hideProgressDialog();
                App.getInstance().setUser(obj.data);
                // 账号绑定页和绑定手机页读这几项
                SharedPreferencesHelper.saveString("authType", String.valueOf(authType));
                SharedPreferencesHelper.saveString("authId", authId);
                SharedPreferencesHelper.saveString("authName", authName);
                SharedPreferencesHelper.saveString("authToken", authToken);
                SharedPreferencesHelper.saveString("authExpire", authExpire);
                // QQ logins also store the id under their own key, so a later login through
                // another platform, which overwrites authId, leaves the QQ id in place.
                if (authType == 2) {
                    SharedPreferencesHelper.saveString("authIdforQ", authId);
                }
                SharedPreferencesHelper.saveBoolean("loginout", true);
                // A null firstAuth, or any value other than 1, is treated as an existing account.
                if (obj.data.firstAuth != null && obj.data.firstAuth == 1) {
                    // 新账号：先设置昵称，再绑定手机
                    Intent intent = new Intent(LoginMainAc.this, EditNickNameForThirdAc.class);
                    intent.putExtra("usernameThird", authName);
                    // Login is not finished here, so it stays beneath the nickname screen.
                    startActivity(intent);
                } else {
                    App.toast("登录成功");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMeng OAuth results come back through onActivityResult; passing them on lets
        // authListener receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
