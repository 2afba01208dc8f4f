/*
 * Declares the app key, the authorization callback address and the permission scope asked for on
 * the authorization page, as constants that any class can read through this interface.
 */
package com.bm.util;

public interface Constants {

    /**
     * 申请应用时分配的AppKey
     */
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * 授权页面回调地址
     */
    public static final String REDIRECT_URL = "http://www.musicapp.example";

    /**
     * 授权页面请求权限
     */
    public static final String SCOPE = ""
            + "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,"
            + "statuses_to_me_read,follow_app_official_microblog,"
            + "invitation_write";
}
