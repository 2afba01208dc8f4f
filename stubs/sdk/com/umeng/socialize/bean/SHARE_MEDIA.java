/*
 * Stand-in for the UMeng share SDK's SHARE_MEDIA, which no registry serves: the platforms the app
 * shares to and signs in with.
 */
package com.umeng.socialize.bean;

/**
 * Only five platforms here; the SDK's enum has many more, which code built against this cannot
 * name.
 */
public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
