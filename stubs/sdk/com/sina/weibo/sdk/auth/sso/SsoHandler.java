/*
 * Stand-in for the old Sina Weibo SDK's SsoHandler, which no registry serves. authorize answers on
 * the main thread with the "sina" account of the settings file SnsAccounts reads (bundle uid,
 * access_token, expires_in), and with onCancel when the file has none, as when the user backs out.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bm.stub.sdk.SnsAccounts;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SnsAccounts account = SnsAccounts.get("sina");
                if (account == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", account.uid);
                values.putString("access_token", account.token);
                values.putString("expires_in", SnsAccounts.EXPIRES_IN);
                listener.onComplete(values);
            }
        });
    }

    /** 没有启动微博客户端，结果里没有它的 */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
