/*
 * Describes one swipe-menu button by its background resource id and its width in pixels. The
 * context passed in is not kept.
 */
package com.garteren.swipemenulistview;

import android.content.Context;

/**
 * 侧滑菜单里的一个按钮：背景图和宽度（像素）。
 */
public class SwipeMenuItem {

	int background;
	int width;

	public SwipeMenuItem(Context context) {
	}

	/** 背景图的资源 id */
	public void setBackground(int resId) {
		background = resId;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
