/*
 * Plain holder for one push notification; title and content start as placeholder text.
 */
package com.bm.entity;

import android.os.Message;

/**
 * 推送model
 *
 */
public class PushBean {

	public String title = "测试";

	public String content = "测试";

	public String type;

	public String icon;

	public Message message;

	public String schema;

}
