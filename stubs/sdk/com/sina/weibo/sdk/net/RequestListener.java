/*
 * Stand-in for the old Sina Weibo SDK's RequestListener, which no registry serves: the answer of a
 * Weibo open API request (JSON text).
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
