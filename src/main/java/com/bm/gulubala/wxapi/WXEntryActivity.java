/*
 * Activity that only passes creation on to the Umeng WeChat callback base class and adds no
 * behaviour of its own.
 */
package com.bm.gulubala.wxapi;

import android.os.Bundle;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
* @Description: 微信回调页面
*/

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
