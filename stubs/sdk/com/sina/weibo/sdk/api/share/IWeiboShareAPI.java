/*
 * Stand-in for the old Sina Weibo SDK's IWeiboShareAPI, which no registry serves: the link to the
 * Weibo app, which is not installed here.
 */
package com.sina.weibo.sdk.api.share;

/**
 * Only two methods; the SDK's interface also sends requests and handles responses.
 */
public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean registerApp();
}
