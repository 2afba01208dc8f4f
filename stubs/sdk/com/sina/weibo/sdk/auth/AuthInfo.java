/*
 * Stand-in for the old Sina Weibo SDK's AuthInfo, which no registry serves: the app key, redirect
 * URL and scope an authorisation asks for (the stand-in SsoHandler needs none of them).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
