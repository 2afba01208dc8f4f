/*
 * Stand-in for the UMeng share SDK's WXCallbackActivity, which no registry serves: the page the
 * WeChat app returns to. A plain Activity (no WeChat app answers here).
 */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
