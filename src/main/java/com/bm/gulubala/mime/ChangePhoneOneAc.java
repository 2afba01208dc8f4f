/*
 * Both buttons go through onClick, which builds a map holding the bound phone number. The code
 * button asks the server for a verification code and starts a 60-second countdown. The next button
 * checks the entered code and then opens ForgotPasswordOneAc in bdNewPhone mode. The static
 * intance lets that screen close this one.
 */
package com.bm.gulubala.mime;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.gulubala.R;
import com.bm.util.TimeCount;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;

import java.util.HashMap;

/**
 * 更换绑定手机的第一步：验证原号码，通过后由 ForgotPasswordOneAc（"bdNewPhone"）绑定新号码，
 * 绑定成功后它关闭本页。
 */
public class ChangePhoneOneAc extends BaseActivity implements View.OnClickListener {

    /**
     * Set on each onCreate, so the new-number screen can reach this one.
     */
    public static ChangePhoneOneAc intance;

    private TextView tv_code;
    private EditText et_phone, et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_change_phone_one);
        setTitleName("验证原号码");
        intance = this;
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = findTextViewById(R.id.tv_code);
        // The number is the logged-in user's and the field is made read-only, so the code always
        // goes to the current number.
        et_phone.setText(App.getInstance().getUser_2().userPhone);
        et_phone.setFocusable(false);
        tv_code.setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String phone = et_phone.getText().toString().trim();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        if (v.getId() == R.id.tv_code) {
            // 原号码已注册，与找回密码一样用 type "2"
            map.put("type", "2");
            UserManager.getInstance().getAuthCode(this, map, new ServiceCallback<StringResult>() {
                @Override
                public void done(int what, StringResult obj, String res) {
                    // 60000 ms in total with 1000 ms ticks gives a 60-second countdown on the
                    // button; TimeCount also receives the phone field and this Activity.
                    new TimeCount(60000, 1000, tv_code, et_phone, ChangePhoneOneAc.this).start();
                }

                @Override
                public void error(String msg) {
                    dialogToast(msg);
                }
            });
            // Returning here keeps a code request from falling through into the code check.
            return;
        }
        String code = et_code.getText().toString().trim();
        // Only emptiness is checked here; the server decides whether the code is correct.
        if (TextUtils.isEmpty(code)) {
            dialogToast("请输入验证码");
            return;
        }
        map.put("code", code);
        showProgressDialog();
        UserManager.getInstance().checkAuthCode(this, map, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                hideProgressDialog();
                Intent intent = new Intent(ChangePhoneOneAc.this, ForgotPasswordOneAc.class);
                intent.putExtra("pageType", "bdNewPhone");
                // This screen is not finished here and stays beneath the new-number screen.
                startActivity(intent);
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }
}
