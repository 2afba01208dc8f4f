/*
 * Stand-in for the old Sina Weibo SDK's WeiboAuthListener, which no registry serves: the result of
 * SsoHandler.authorize.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
