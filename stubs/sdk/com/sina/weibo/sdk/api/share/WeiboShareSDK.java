/*
 * Stand-in for the old Sina Weibo SDK's WeiboShareSDK, which no registry serves: makes an
 * IWeiboShareAPI that finds no Weibo app.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp() {
                return false;
            }
        };
    }
}
