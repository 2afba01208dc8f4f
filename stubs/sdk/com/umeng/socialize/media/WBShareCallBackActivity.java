/*
 * Stand-in for the UMeng share SDK's WBShareCallBackActivity, which no registry serves: the page
 * the Weibo app returns to after a share. A plain Activity (no Weibo app answers here).
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
