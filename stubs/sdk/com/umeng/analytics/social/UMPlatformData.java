/*
 * Stand-in for the UMeng analytics SDK's UMPlatformData, which no registry serves: a share event's
 * platform and user, for MobclickAgent.onSocialEvent (which records nothing).
 */
package com.umeng.analytics.social;

public class UMPlatformData {

    public enum UMedia {
        SINA_WEIBO, TENCENT_QQ, TENCENT_QZONE, WEIXIN_FRIENDS, WEIXIN_CIRCLE
    }

    /**
     * Keeps neither argument; UMeng's object holds the platform and user ID.
     */
    public UMPlatformData(UMedia media, String userId) {
    }
}
