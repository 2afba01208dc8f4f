/*
 * Stand-in for the UMeng share SDK's UMShareAPI, which no registry serves. Authorisation answers
 * on the main thread with the platform's account from the settings file SnsAccounts reads (uid,
 * name, token under the keys the SDK's callers read), and with onCancel when the file has none,
 * as when the user backs out of the other app. Nothing is started, so activity results carry
 * nothing for it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bm.stub.sdk.SnsAccounts;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The activity is ignored here; the SDK opens the platform's app or page from it, while this
     * answers only from SnsAccounts.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    /** 不保存授权，没有可删的 */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                SnsAccounts account = SnsAccounts.get(platform.name().toLowerCase(Locale.ROOT));
                if (account == null) {
                    listener.onCancel(platform, action);
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", account.uid);
                data.put("openid", account.uid);
                data.put("unionid", account.uid);
                data.put("name", account.name);
                data.put("accessToken", account.token);
                data.put("access_token", account.token);
                data.put("expires_in", SnsAccounts.EXPIRES_IN);
                data.put("expiration", String.valueOf(System.currentTimeMillis()
                        + Long.parseLong(SnsAccounts.EXPIRES_IN) * 1000));
                listener.onComplete(platform, action, data);
            }
        });
    }
}
