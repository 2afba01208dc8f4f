/*
 * Stand-in for the old Sina Weibo SDK's UsersAPI, which no registry serves. show(uid) answers on
 * the main thread with the user of the "sina" account in the settings file SnsAccounts reads, as
 * users/show JSON (id, screen_name), or WeiboException when that file holds no such uid.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bm.stub.sdk.SnsAccounts;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SnsAccounts account = SnsAccounts.get("sina");
                if (account == null || !account.uid.equals(String.valueOf(uid))) {
                    listener.onWeiboException(new WeiboException("no such user: " + uid));
                    return;
                }
                try {
                    // Only id and screen_name; real users/show JSON also carries name and
                    // profile_image_url.
                    listener.onComplete(new JSONObject().put("id", uid)
                            .put("screen_name", account.name).toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
