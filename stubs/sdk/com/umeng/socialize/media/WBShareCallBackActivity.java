package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Stand-in for the UMeng share SDK's WBShareCallBackActivity, which no registry serves: the page
 * the Weibo app returns to after a share. A plain Activity (no Weibo app answers here).
 */
public class WBShareCallBackActivity extends Activity {
}
