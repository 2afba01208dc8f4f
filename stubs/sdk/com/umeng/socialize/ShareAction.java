/*
 * Stand-in for the UMeng share SDK's ShareAction, which no registry serves. open() shows the share
 * board (one row per platform of setDisplayList) and hands the chosen one to the board listener;
 * share() reports back on the main thread: onStart, then onError, as the SDK does when the platform's app
 * is not installed; onResult only where the settings file SnsAccounts reads says the platform's app is
 * installed (WeChat for both WeChat targets, QQ for QQ and QZone), which the shipped file says of none.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.bm.stub.sdk.SnsAccounts;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** 不真正分享，内容不保留 */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        // Without a callback nothing happens here; the SDK still shares then, only unreported.
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                SnsAccounts account = SnsAccounts.get(account(platform));
                if (account != null && account.installed) {
                    callback.onResult(platform);
                } else {
                    callback.onError(platform, new Throwable("没有安装应用"));
                }
            }
        });
    }

    /** 分享面板 */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = label(displayList[i]);
        }
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            // The SnsPlatform here is empty; the SDK's board passes the tapped
                            // platform's name and icon.
                            boardListener.onclick(new SnsPlatform(), displayList[which]);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static String account(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "weixin";
            case SINA:
                return "sina";
            default:
                return "qq";
        }
    }

    private static String label(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case SINA:
                return "新浪微博";
            case QZONE:
                return "QQ空间";
            default:
                return "QQ";
        }
    }
}
