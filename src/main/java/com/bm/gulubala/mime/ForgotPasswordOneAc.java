/*
 * A screen that takes a phone number and an SMS code and serves several flows, chosen by the
 * "pageType" intent extra: register, verify the original number ("bdPhone"), bind a phone after
 * third-party login ("thirdLogin"), bind a new number ("bdNewPhone"), and password recovery for
 * any other value. initView sets the title and button text for the flow and attaches the input
 * watchers. The code button calls getAuthCode, which asks the server for a code and starts a
 * 60-second countdown. The next button calls getCheckAuthCode, which checks the code on the
 * server. After a successful check, the thirdLogin and bdNewPhone flows go on to unbindPhone to
 * bind the number; register and recovery open ForgotPasswordTwoAc.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.entity.User;
import com.bm.gulubala.MainAc;
import com.bm.gulubala.R;
import com.bm.util.TimeCount;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;
import com.garteren.tool.SharedPreferencesHelper;

import java.util.HashMap;

/**
 * 忘记密码
 */
public class ForgotPasswordOneAc extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity, set in onCreate. The listeners and server callbacks use it for
     * resources, intents and requests.
     */
    private Context context;

    private EditText etPhone, etCode;
    private TextView tvCode, tvNext, tv_agreement;

    /**
     * Filled only by getCheckAuthCode, then read by unbindPhone and the next-step intent. So
     * unbindPhone must run only after a successful check.
     */
    String strPhone = "", strCode = "";
    /**
     * Every comparison is written as "literal".equals(pageType). A missing extra (null) therefore
     * falls through to the password recovery branch instead of throwing.
     */
    String pageType = "";

    /**
     * Replaced with a new TimeCount each time a code request succeeds.
     */
    private TimeCount count;
    /**
     * Shared by both text watchers, so whichever field was edited last decides the button's look.
     */
    boolean isHaveData = false;

    /**
     * Static handle set in onCreate. This class and other screens use it to close this screen from
     * elsewhere; this class never clears it.
     */
    public static ForgotPasswordOneAc intance = null;

    private LinearLayout ll_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_forgot_password);

        pageType = getIntent().getStringExtra("pageType");

        context = this;
        // Set before initView so the skip handler and the bind callback can finish this instance
        // through the static field.
        intance = this;
        initView();
    }

    public void initView() {
        tv_agreement = this.findTextViewById(R.id.tv_agreement);
        etPhone = (EditText) this.findViewById(R.id.et_phone);
        etCode = (EditText) this.findViewById(R.id.et_code);
        tvCode = (TextView) this.findViewById(R.id.tv_code);
        tvNext = (TextView) this.findViewById(R.id.tv_next);
        ll_agreement = this.findLinearLayoutById(R.id.ll_agreement);
        tvNext.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        // Every branch calls getEditViewLength, so the watchers are attached in all flows. Only
        // the title, the button text and the agreement row differ.
        if ("register".equals(pageType)) {
            setTitleName("注册");
            getEditViewLength();
        } else if ("bdPhone".equals(pageType)) {//验证原号码
            setTitleName("验证原号码");
            tvNext.setText("下一步");
            getEditViewLength();
        } else if ("thirdLogin".equals(pageType)) {
            setTitleName("绑定手机");
            setRightName("跳过");
            // The skip action leaves without binding. It refreshes the main screen if one exists
            // or starts it, then closes the nickname, login and this screen.
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainAc.getInstance != null) {
                        MainAc.getInstance.getUserInfo();
                    } else {
                        Intent intent = new Intent(context, MainAc.class);
                        startActivity(intent);
                    }
                    if (ForgotPasswordOneAc.intance != null) {
                        ForgotPasswordOneAc.intance.finish();
                    }
                    if (EditNickNameForThirdAc.intance != null) {
                        EditNickNameForThirdAc.intance.finish();
                    }
                    if (LoginMainAc.intance != null) {
                        LoginMainAc.intance.finish();
                    }
                    finish();
                }
            });
            tvNext.setText("完成");
            getEditViewLength();
        } else if ("bdNewPhone".equals(pageType)) {//绑定新号码
            setTitleName("绑定新号码");
            tvNext.setText("完成");
            getEditViewLength();
        } else {
            setTitleName("找回密码");
            // The agreement row is hidden only in the password recovery flow.
            ll_agreement.setVisibility(View.GONE);
            getEditViewLength();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                getAuthCode(etPhone.getText().toString().trim());
                break;
            case R.id.tv_next:
                getCheckAuthCode();
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(context, AgreementAc.class);
                // The extra value "RegistrAc" is passed to AgreementAc exactly as written.
                intent.putExtra("pageType", "RegistrAc");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getEditViewLength() {
        // These watchers change only the colour and background of tv_next, not whether it can be
        // clicked. getCheckAuthCode still checks the input itself. For example, a typed phone with
        // an empty code field gives the grey text and btn_login_bg.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If s were null, isHaveData would keep its earlier value and only the background
                // would be reapplied.
                if (s != null) {
                    if (s.length() > 0 && etCode.length() > 0) {
                        tvNext.setTextColor(context.getResources().getColor(R.color.white));//设置文字颜色
                        isHaveData = true;
                    } else {
                        tvNext.setTextColor(context.getResources().getColor(R.color.nodataText_color));//设置文字颜色
                        isHaveData = false;
                    }
                }
                if (isHaveData) {
                    tvNext.setBackgroundResource(R.drawable.data_selector);
                } else {
                    tvNext.setBackgroundResource(R.drawable.btn_login_bg);
                }

            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() > 0 && etPhone.length() > 0) {
                        tvNext.setTextColor(context.getResources().getColor(R.color.white));//设置文字颜色
                        isHaveData = true;
                    } else {
                        tvNext.setTextColor(context.getResources().getColor(R.color.nodataText_color));//设置文字颜色
                        isHaveData = false;
                    }
                }
                if (isHaveData) {
                    tvNext.setBackgroundResource(R.drawable.data_selector);
                } else {
                    tvNext.setBackgroundResource(R.drawable.btn_login_bg);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    public void getAuthCode(String phone) {
        // The number must be non-empty and pass Util.isMobileNO. The first failure shows a toast
        // and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            dialogToast("手机号码不能为空");
            return;
        } else if (!Util.isMobileNO(phone)) {
            dialogToast("请输入正确的手机号码");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // "type" is "1" for register, thirdLogin and bdNewPhone. It is "2" for all other values,
        // including bdPhone and password recovery.
        if ("register".equals(pageType)) {
            map.put("type", "1");
        } else if ("thirdLogin".equals(pageType)) {
            map.put("type", "1");
        } else if ("bdNewPhone".equals(pageType)) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        UserManager.getInstance().getAuthCode(context, map,
                new ServiceCallback<StringResult>() {
                    @Override
                    public void done(int what, StringResult obj, String res) {
                        hideProgressDialog();
                        // The countdown runs 60000 ms with 1000 ms ticks, which is 60 ticks. It
                        // receives the code button and the phone field.
                        count = new TimeCount(60000, 1000, tvCode, etPhone, context);
                        count.start();
                        // The phone field is made unfocusable once a code is sent. This class
                        // never makes it focusable again.
                        etPhone.setFocusable(false);
                    }

                    @Override
                    public void error(String msg) {
                        hideProgressDialog();
                        dialogToast(msg);
                    }
                });
    }

    private void getCheckAuthCode() {
        strPhone = etPhone.getText().toString().trim();
        strCode = etCode.getText().toString().toString().trim();
        // The checks run in this order: empty phone, phone format, empty code. Only the first
        // failure is shown.
        if (TextUtils.isEmpty(strPhone)) {
            dialogToast("手机号码不能为空");
            return;
        } else if (!Util.isMobileNO(strPhone)) {
            dialogToast("请输入正确的手机号码");
            return;
        } else if (TextUtils.isEmpty(strCode)) {
            dialogToast("请输入验证码");
            return;
        }
        final HashMap<String, String> map = new HashMap<>();
        map.put("phone", strPhone);
        map.put("code", strCode);

        // The dialog is hidden in both callbacks. On success it is hidden before any follow-up
        // step.
        showProgressDialog();
        UserManager.getInstance().checkAuthCode(context, map,
                new ServiceCallback<CommonResult<String>>() {
                    @Override
                    public void done(int what, CommonResult<String> obj, String res) {
                        hideProgressDialog();
                        // The flow decides what follows a successful check. thirdLogin and
                        // bdNewPhone go on to bind the number.
                        if ("thirdLogin".equals(pageType)) {
                            unbindPhone();
                        } else if ("bdNewPhone".equals(pageType)) { //绑定新号码的执行方法
                            unbindPhone();
                        } else if (!"bdPhone".equals(pageType)) {//验证原号码时不跳转
                            // Register and recovery pass the flow name, the checked phone and the
                            // code to the second step.
                            Intent intent = new Intent(context, ForgotPasswordTwoAc.class);
                            intent.putExtra("pageType", pageType);
                            intent.putExtra("phone", strPhone);
                            intent.putExtra("code", strCode);
                            startActivity(intent);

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
     * 绑定手机号码所需的第三方登录信息
     */
    private String authType;
    /**
     * These fields are filled from SharedPreferences only in the thirdLogin branch of unbindPhone.
     */
    private String authId;
    private String authName;
    private String authToken;
    private String authExpire;

    public void unbindPhone() {
        final HashMap<String, String> map = new HashMap<>();
        // userId is sent only when getUser_2 returns a user. Otherwise the request goes out
        // without it.
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        // Both binding flows send the same three binding fields, with the phone checked by
        // getCheckAuthCode as the value. For any other pageType only userId would be added.
        if ("bdNewPhone".equals(pageType)) {
            map.put("isBingding", "0");
            map.put("bingdingType", "4");
            map.put("bingdingValue", strPhone);
        } else if ("thirdLogin".equals(pageType)) {
            authType = SharedPreferencesHelper.getString("authType");//第三方登录类型
            // If no authType is stored, none of the third-party fields are sent, and the binding
            // fields are still added.
            if (authType != null) {
                authId = SharedPreferencesHelper.getString("authId");//第三方登录ID
                authName = SharedPreferencesHelper.getString("authName");//第三方登录名称
                authToken = SharedPreferencesHelper.getString("authToken");//第三方登录token
                authExpire = SharedPreferencesHelper.getString("authExpire");//第三方登录过期时间
                map.put("authType", authType);
                map.put("authId", authId);
                map.put("authName", authName);
                map.put("authToken", authToken);
                map.put("authExpire", authExpire);
            }
            map.put("isBingding", "0");
            map.put("bingdingType", "4");
            map.put("bingdingValue", strPhone);
        }
        UserManager.getInstance().bindUserInfo(context, map,
                new ServiceCallback<CommonResult<User>>() {
                    @Override
                    public void done(int what, CommonResult<User> obj, String res) {
                        hideProgressDialog();
                        // After a third-party bind, the screen exits the same way the skip button
                        // does.
                        if ("thirdLogin".equals(pageType)) {
                            if (MainAc.getInstance != null) {
                                MainAc.getInstance.getUserInfo();
                            } else {
                                Intent intent = new Intent(context, MainAc.class);
                                startActivity(intent);
                            }
                            if (ForgotPasswordOneAc.intance != null) {
                                ForgotPasswordOneAc.intance.finish();
                            }
                            if (EditNickNameForThirdAc.intance != null) {
                                EditNickNameForThirdAc.intance.finish();
                            }
                            if (LoginMainAc.intance != null) {
                                LoginMainAc.intance.finish();
                            }
                            finish();
                        } else if (SharedPreferencesHelper.getBoolean("notPhoneForBind")) {
                            // 新打开的账号安全页从 App 的用户读手机号
                            App.getInstance().setUser(obj.data);
                            // In the notPhoneForBind case the app's user is replaced with the user
                            // the server returned. Then the account screen is updated, closed and
                            // started fresh.
                            if (AccountBDAc.intance != null) {
                                AccountBDAc.intance.setUserPhone(strPhone);
                                AccountBDAc.intance.setUserPhoneStatus("更换绑定");
                            }
                            if (AccountBDAc.intance != null) {
                                AccountBDAc.intance.finish();
                            }
                            if (ForgotPasswordOneAc.intance != null) {
                                ForgotPasswordOneAc.intance.finish();
                            }
                            if (ChangePhoneOneAc.intance != null) {
                                ChangePhoneOneAc.intance.finish();
                            }
                            Intent intent = new Intent(context, AccountBDAc.class);
                            startActivity(intent);
                            // The flag is cleared so that the next bind takes the else branch
                            // unless something sets it again.
                            SharedPreferencesHelper.saveBoolean("notPhoneForBind", false);
                        } else {//绑定新号码之后关闭
                            // Otherwise the phone is saved under the "phoneEmail" key and written
                            // into the object from getUser_2. That object is then stored back with
                            // setUser, so the server's returned user is not used here.
                            SharedPreferencesHelper.saveString("phoneEmail", strPhone);
                            App.getInstance().getUser_2().userPhone = strPhone;
                            App.getInstance().setUser(App.getInstance().getUser_2());

                            if (AccountBDAc.intance != null) {
                                AccountBDAc.intance.setUserPhone(strPhone);
                            }
                            if (AccountBDAc.intance != null) {
                                AccountBDAc.intance.finish();
                            }
                            if (ForgotPasswordOneAc.intance != null) {
                                ForgotPasswordOneAc.intance.finish();
                            }
                            if (ChangePhoneOneAc.intance != null) {
                                ChangePhoneOneAc.intance.finish();
                            }
                            // A new AccountBDAc is started after the old one is finished, so the
                            // account screen is rebuilt from the updated user.
                            Intent intent = new Intent(context, AccountBDAc.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void error(String msg) {
                        hideProgressDialog();
                        // Any server error is shown as a toast, and the user stays on this screen
                        // to retry.
                        dialogToast(msg);
                    }
                });
    }


}
