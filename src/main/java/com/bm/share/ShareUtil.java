/*
 * Builds and launches social shares of a song, a song list or a web page through the Umeng share
 * SDK, then reports successful shares to analytics and, for songs and song lists, to the app
 * server. For songs and song lists, shareInfo first asks the server for a share link, stores it in
 * tagUrl together with the type and target fields, and only then calls shareNetAddress, which
 * picks a platform or the share board from an integer code. shareWebUrl takes its link directly
 * and uses the web-specific board and result listeners. On success the listeners log a social
 * event and call getShareInfo or getShareInfoForWebView; on failure or cancel they show a toast.
 * The instance fields hold the values of the latest shareInfo or shareWebUrl call when these later
 * callbacks read them.
 */
package com.bm.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.entity.AdvmentInfo;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;

/*本类用于添加分享方法，在需要分享处直接new 此类 shareinfo 为分享方法*/
public class ShareUtil {

    /**
     * Action of the broadcast sent after a link is copied (code 6) and after the server answers
     * the share report in getShareInfo.
     */
    private static final String INTENT_BROADCAST_FORSHARE = "android.intent.action.SHARE_BROADCAST";
    private Context context;
    private Activity activity;
    /**
     * Link of the current share, empty until set. shareInfo fills it from the server response and
     * shareWebUrl from its url argument. The share methods then use it as the card target, as the
     * suffix of the SINA text and as the copied text.
     */
    private String tagUrl = "";
    /**
     * Runs when a platform is tapped on the board opened by shareNetAddress with code 0. It shares
     * only the fixed text to the chosen platform, and its result goes through umShareListener, so
     * the analytics event and server report still run.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            new ShareAction(activity).setPlatform(share_media)
                    .setCallback(umShareListener).withText("多平台分享").share();
        }
    };

    /**
     * Same as shareBoardlistener, but used by the board opened in shareWebUrl, so its result goes
     * through umShareListenerforWeb.
     */
    private ShareBoardlistener shareBoardlistenerforwebview = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            new ShareAction(activity).setPlatform(share_media)
                    .setCallback(umShareListenerforWeb).withText("多平台分享").share();
        }
    };

    /**
     * ShareAction is always built on the activity; the context is used for toasts, images,
     * broadcasts, analytics events and server requests.
     */
    public ShareUtil(Activity activity, Context context) {
        super();
        this.context = context;
        this.activity = activity;
    }

    /**
     * Result listener for song and song-list shares started by shareNetAddress and by
     * shareBoardlistener.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            System.out.println("回到onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The user check only decides whether the analytics event carries the user id;
            // getShareInfo runs in both branches and makes its own user check.
            if (App.getInstance().getUser_2() != null) {
                getShareInfo();
                // Maps the SDK platform to the analytics media type, for example WEIXIN to
                // WEIXIN_FRIENDS. A platform outside these five logs no event, but getShareInfo
                // has already run.
                if (platform == SHARE_MEDIA.QQ) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.SINA) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.QZONE) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QZONE, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                }
            } else {
                // No user: the event is logged with a null user id, and getShareInfo only shows
                // the success toast.
                getShareInfo();
                if (platform == SHARE_MEDIA.QQ) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.SINA) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.QZONE) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QZONE, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The platform's string form starts the message, so the toast names the platform that
            // failed.
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Same as umShareListener except that success calls getShareInfoForWebView, so web shares send
     * no report to the server.
     */
    private UMShareListener umShareListenerforWeb = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            System.out.println("回到onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (App.getInstance().getUser_2() != null) {
                getShareInfoForWebView();
                if (platform == SHARE_MEDIA.QQ) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.SINA) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.QZONE) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QZONE, App.getInstance().getUser_2().userId);
                    MobclickAgent.onSocialEvent(context, uplatform);
                }
            } else {
                getShareInfoForWebView();
                if (platform == SHARE_MEDIA.QQ) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.SINA) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                } else if (platform == SHARE_MEDIA.QZONE) {
                    UMPlatformData uplatform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QZONE, null);
                    MobclickAgent.onSocialEvent(context, uplatform);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /* code: 0 分享面板, 1 新浪, 2 微信, 3 朋友圈, 4 QQ, 5 QQ空间, 6 复制链接 */
    private void shareNetAddress(int code, SongEntity songInfo, SongSheetEntity songlistInfo) {
        // A non-null songInfo always takes the song branch; otherwise songlistInfo must be
        // non-null. tagUrl must already hold the link, which shareInfo makes sure of by calling
        // this only from its server callback.
        if (songInfo != null) {
            UMusic music = null;
            UMImage image = null;
            if (songInfo.songCoverLink != null) {
                // A relative cover path gets a fixed image host in front, while links starting
                // with "http" (including "https") stay as they are. The caller's SongEntity is
                // changed in place, so sharing the same entity again does not add the host twice,
                // since the path then starts with "http".
                if (!songInfo.songCoverLink.startsWith("http")) {
                    songInfo.songCoverLink = "http://img.example/" + songInfo.songCoverLink;
                }
            } else {
                // 无封面时使用默认分享图标
                songInfo.songCoverLink = "";
            }

            // SINA gets a plain image with the link in its text; every other code builds a music
            // card.
            if (code == 1) {// sina
                if (songInfo.songCoverLink.length() > 0) {
                    image = new UMImage(context, songInfo.songCoverLink);
                    // The SINA image uses the SDK's SCALE compression style.
                    image.compressStyle = UMImage.CompressStyle.SCALE;
                } else {
                    image = new UMImage(context, R.drawable.icon_share);
                }
            } else {
                // The card plays the song file link, opens tagUrl as its target and shows the
                // title, the singer as its description, and the cover or bundled icon as its
                // thumbnail.
                music = new UMusic(songInfo.getSongFileLink());
                music.setTitle(songInfo.songTitle);
                music.setmTargetUrl(tagUrl);
                if (songInfo.songCoverLink.length() > 0) {
                    UMImage thumb = new UMImage(context, songInfo.songCoverLink);
                    music.setThumb(thumb);
                } else {
                    UMImage thumb = new UMImage(context, R.drawable.icon_share);
                    music.setThumb(thumb);
                }
                music.setDescription(songInfo.songSinger);
            }
            switch (code) {
                case 0:
                    // The board offers WEIXIN, SINA, QQ and QZONE only; the chosen platform is
                    // handled by shareBoardlistener.
                    new ShareAction(activity)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,
                                    SHARE_MEDIA.SINA,
                                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                            .setShareboardclickCallback(shareBoardlistener).open();
                    break;
                case 1:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(umShareListener).withMedia(image)
                            .withText(songInfo.songTitle + tagUrl)
                            .share();
                    break;
                case 2:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).withMedia(music)
                            .withText(songInfo.songSinger).share();
                    break;
                case 3:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).withMedia(music)
                            .withText(songInfo.songSinger).share();
                    break;
                case 4:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(umShareListener).withMedia(music)
                            .withText(songInfo.songSinger)
                            .share();
                    break;
                case 5:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.QZONE)
                            .setCallback(umShareListener).withMedia(music)
                            .withText(songInfo.songSinger).share();
                    break;
                case 6:
                    // Copies the link and sends the broadcast with no share listener, so neither
                    // the analytics event nor the server report runs for this code.
                    Util.copy(context, tagUrl);
                    Intent broadcast = new Intent(INTENT_BROADCAST_FORSHARE);
                    context.sendBroadcast(broadcast);
                    break;
                default:
                    break;
            }
        } else {
            // Song-list branch: songlistCoverLink is read with length() directly, so it must be
            // non-null here, unlike the song cover above.
            UMWeb web = null;
            UMImage image = null;
            if (code == 1) {// sina
                if (songlistInfo.songlistCoverLink.length() > 0) {
                    image = new UMImage(context, songlistInfo.songlistCoverLink);
                    image.compressStyle = UMImage.CompressStyle.SCALE;
                } else {
                    image = new UMImage(context, R.drawable.icon_share);
                }
            } else {
                // The web card opens tagUrl, with the list title, the cover or bundled icon, and
                // the list description.
                web = new UMWeb(tagUrl);
                web.setTitle(songlistInfo.songlistTitle);
                if (songlistInfo.songlistCoverLink.length() > 0) {
                    UMImage thumb = new UMImage(context, songlistInfo.songlistCoverLink);
                    web.setThumb(thumb);
                } else {
                    UMImage thumb = new UMImage(context, R.drawable.icon_share);
                    web.setThumb(thumb);
                }
                web.setDescription(songlistInfo.songlistlDescription);
            }
            switch (code) {
                case 0:
                    new ShareAction(activity)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,
                                    SHARE_MEDIA.SINA,
                                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                            .setShareboardclickCallback(shareBoardlistener).open();
                    break;
                case 1:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(umShareListener).withMedia(image)
                            .withText(songlistInfo.songlistTitle + tagUrl)
                            .share();
                    break;
                case 2:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).withMedia(web)
                            .withText("乐享音乐").share();
                    break;
                case 3:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).withMedia(web)
                            .withText("乐享音乐").share();
                    break;
                case 4:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(umShareListener).withMedia(web)
                            .withText("乐享音乐")
                            .share();
                    break;
                case 5:
                    new ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.QZONE)
                            .setCallback(umShareListener).withMedia(web)
                            .withText("乐享音乐").share();
                    break;
                case 6:
                    Util.copy(context, tagUrl);
                    Intent broadcast = new Intent(INTENT_BROADCAST_FORSHARE);
                    context.sendBroadcast(broadcast);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set by shareInfo and read later by getShareInfo once a share succeeds, to say what was
     * shared and on which code.
     */
    String type;
    String target_id;
    String target_type;

    /**
     * Asynchronous: the share starts only inside the server callback, once a link has been
     * returned. A song with id "42" sends type "0" and key "42" and records target_type "1"; a
     * song list sends type "1" and records target_type "2".
     */
    public void shareInfo(final int code, final SongEntity songInfo, final SongSheetEntity songlistInfo) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The code is kept as text, so code 3 is reported as "3".
        type = code + "";
        if (songInfo != null) {
            paramsMap.put("type", "0");
            paramsMap.put("key", songInfo.songId);
            target_id = songInfo.songId;
            target_type = "1";
        } else {
            paramsMap.put("type", "1");
            paramsMap.put("key", songlistInfo.songlistId);
            target_id = songlistInfo.songlistId;
            target_type = "2";
        }
        UserManager.getInstance().getShareUrl(context, paramsMap, new ServiceCallback<StringResult>() {
            @Override
            public void done(int requestCode, StringResult result, String msg) {
                // When the server returns no link, nothing is shared and no message is shown.
                if (result.data != null) {
                    tagUrl = result.data;
                    shareNetAddress(code, songInfo, songlistInfo);
                }
            }

            @Override
            public void error(String msg) {
                // On a failed request the server message is shown, and no share is started.
                App.toast(msg);
            }
        });
    }

    /**
     * Reports a finished song or song-list share to the server with the user id and the type,
     * target id and target type from the latest shareInfo call. With no user it makes no request
     * and only shows the success toast.
     */
    private void getShareInfo() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        if (App.getInstance().getUser_2() != null) {
            paramsMap.put("userId", App.getInstance().getUser_2().userId);
            paramsMap.put("type", type);
            paramsMap.put("targetId", target_id);
            paramsMap.put("targetType", target_type);

            UserManager.getInstance().getShareInfo(context, paramsMap, new ServiceCallback<CommonResult<User>>() {
                @Override
                public void done(int requestCode, CommonResult<User> result, String msg) {
                    // The broadcast is sent as soon as the server answers, before the toast is
                    // chosen.
                    Intent broadcast = new Intent(INTENT_BROADCAST_FORSHARE);
                    context.sendBroadcast(broadcast);
                    // Only an isaddpoint of "1" shows the points: a point of "5" shows
                    // "分享成功,积分+5"; any other value shows the plain success toast.
                    if ("1".equals(result.data.isaddpoint)) {
                        App.toast("分享成功,积分+" + result.data.point);
                    } else {
                        App.toast("分享成功");
                    }
                }

                @Override
                public void error(String msg) {
                    App.toast(msg);
                }
            });
        } else {
            App.toast("分享成功");
        }
    }

    /**
     * Web shares make no server request; success only shows the toast.
     */
    private void getShareInfoForWebView() {
        App.toast("分享成功");
    }

    /**
     * Shares a web link with no server call: url becomes tagUrl directly. advmentInfo may be null,
     * in which case the default title and text and the bundled icon are used.
     */
    public void shareWebUrl(int code, String url, AdvmentInfo advmentInfo) {
        UMImage image = null;
        // Defaults kept when advmentInfo is null.
        String titleStr = "乐享音乐";
        String contentStr = "乐享音乐";
        tagUrl = url;
        // The card is built for every code, but its title, description and thumbnail are only set
        // for codes other than 1.
        UMWeb web = new UMWeb(tagUrl);
        if (code == 1) {
            // A null advmentInfo or an empty attachmentFilepath falls back to the bundled icon;
            // when advmentInfo is non-null, attachmentFilepath must be non-null.
            if (advmentInfo != null && advmentInfo.attachmentFilepath.length() > 0) {
                image = new UMImage(context, advmentInfo.attachmentFilepath);
                image.compressStyle = UMImage.CompressStyle.SCALE;
            } else {
                image = new UMImage(context, R.drawable.icon_share);
            }
        } else {
            if (advmentInfo != null) {
                if (advmentInfo.attachmentFilepath.length() > 0) {
                    UMImage thumb = new UMImage(context, advmentInfo.attachmentFilepath);
                    web.setThumb(thumb);
                } else {
                    UMImage thumb = new UMImage(context, R.drawable.icon_share);
                    web.setThumb(thumb);
                }
                // Title and description replace the defaults only when advmentInfo is present;
                // contentStr is also the text sent with codes 2 to 5.
                titleStr = advmentInfo.title;
                contentStr = advmentInfo.songlistlDescription;
            }
            web.setTitle(titleStr);
            web.setDescription(contentStr);
        }
        switch (code) {
            case 0:
                new ShareAction(activity)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.SINA,
                                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setShareboardclickCallback(shareBoardlistenerforwebview).open();
                break;
            case 1:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListenerforWeb).withMedia(image)
                        .withText((advmentInfo != null ? advmentInfo.title : titleStr) + tagUrl)
                        .share();
                break;
            case 2:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListenerforWeb).withMedia(web)
                        .withText(contentStr).share();
                break;
            case 3:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListenerforWeb).withMedia(web)
                        .withText(contentStr).share();
                break;
            case 4:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListenerforWeb).withMedia(web)
                        .withText(contentStr)
                        .share();
                break;
            case 5:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListenerforWeb).withMedia(web)
                        .withText(contentStr).share();
                break;
            case 6:
                // Copies the given url and sends the broadcast; no result listener or server
                // report runs for this code.
                Util.copy(context, tagUrl);
                Intent broadcast = new Intent(INTENT_BROADCAST_FORSHARE);
                context.sendBroadcast(broadcast);
                break;
            default:
                break;
        }
    }
}
