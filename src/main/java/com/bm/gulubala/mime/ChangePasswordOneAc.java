/*
 * Validates the three fields, then sends userId and the old and new passwords to
 * UserManager.changePassword. On success the stored password is replaced with the new one and the
 * screen closes. Validation and server errors both show in a dialog.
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
import com.garteren.tool.SharedPreferencesHelper;

import java.util.HashMap;

/**
 * 修改密码：原密码和新密码；保存的登录密码随之更新。
 */
public class ChangePasswordOneAc extends BaseActivity {

    private EditText et_old_password, et_password, et_password_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_change_password_one);
        setTitleName("修改密码");
        et_old_password = (EditText) findViewById(R.id.et_old_password);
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
        // Both passwords are trimmed, so leading or trailing spaces never become part of a
        // password.
        String oldPassword = et_old_password.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            dialogToast("请输入原密码");
            return;
        } else if (password.length() < 6) {
            dialogToast("新密码不能少于6位");
            return;
        } else if (!password.equals(et_password_again.getText().toString().trim())) {
            dialogToast("两次输入的密码不一致");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // Requires a logged-in user, because getUser_2() is dereferenced directly.
        map.put("userId", App.getInstance().getUser_2().userId);
        map.put("oldPassword", oldPassword);
        map.put("password", password);
        showProgressDialog();
        UserManager.getInstance().changePassword(this, map, new ServiceCallback<CommonResult<User>>() {
            @Override
            public void done(int what, CommonResult<User> obj, String res) {
                hideProgressDialog();
                // Keeps the saved password in step with the server, so the next automatic login
                // uses the new one.
                SharedPreferencesHelper.saveString("password", password);
                App.toast("密码修改成功");
                finish();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }
}
