/*
 * Loads the url extra into a WebView titled by the title extra. When an AdvmentInfo extra is
 * present, the right title button shows a share icon and opens the share dialog. The dialog's
 * choice arrives as a message on handler, which forwards it to share.shareWebUrl with a platform
 * code.
 */
package com.bm.gulubala.fm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.base.BaseActivity;
import com.bm.dialog.UtilDialog;
import com.bm.entity.AdvmentInfo;
import com.bm.gulubala.R;

/**
 * 网页：广告和系统消息所链接的页面；来自广告时可分享。
 */
public class HCommWebAc extends BaseActivity {

    private String url;
    private AdvmentInfo advmentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_hcomm_web);
        setTitleName(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        // Null when the page is opened without an advert, in which case no share icon is shown.
        advmentInfo = (AdvmentInfo) getIntent().getSerializableExtra("advmentInfo");
        if (advmentInfo != null) {
            setIbRightImg(R.drawable.icon_share);
        }
        WebView webView = (WebView) findViewById(R.id.wv_comm);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void ibClickRight() {
        // The dialog posts the chosen target's what code to handler.
        UtilDialog.dialogShare(this, handler);
    }

    /** 分享面板的选择：10001 微信、10002 微博、10003 QQ、10004 QQ空间、10005 复制链接、10006 朋友圈。 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog's codes map to a different numbering for shareWebUrl, e.g. 10001 becomes
            // 2 and 10006 becomes 3. Any other code does nothing.
            switch (msg.what) {
                case 10001:
                    share.shareWebUrl(2, url, advmentInfo);
                    break;
                case 10002:
                    share.shareWebUrl(1, url, advmentInfo);
                    break;
                case 10003:
                    share.shareWebUrl(4, url, advmentInfo);
                    break;
                case 10004:
                    share.shareWebUrl(5, url, advmentInfo);
                    break;
                case 10005:
                    share.shareWebUrl(6, url, advmentInfo);
                    break;
                case 10006:
                    share.shareWebUrl(3, url, advmentInfo);
                    break;
                default:
                    break;
            }
        }
    };
}
