/*
 * Stand-in for the UMeng analytics SDK's MobclickAgent, which no registry serves: records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

public class MobclickAgent {

    public static void onSocialEvent(Context context, UMPlatformData data) {
    }

    public static void onProfileSignOff() {
    }
}
