/*
 * Stand-in for the old Sina Weibo SDK's Oauth2AccessToken, which no registry serves: the uid and
 * token an authorisation returns (bundle keys uid, access_token, expires_in in seconds).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Lacks getToken and getExpiresTime, which the SDK's token has.
 */
public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.uid = values.getString("uid", "");
            t.token = values.getString("access_token", "");
            try {
                t.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
            } catch (NumberFormatException e) {
                t.expiresTime = 0;
            }
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }
}
