package com.bm.gulubala;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * @功能: 类似两微一分享，这个activity是处理回调使用的。app的WBShareActivity必须有并且要注册
 */
public class WBShareActivity extends WBShareCallBackActivity{
}
