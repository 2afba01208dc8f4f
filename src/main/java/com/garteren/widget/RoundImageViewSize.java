/*
 * Circular image view that offers only the layout constructor; its clipping comes from the parent
 * class.
 */
package com.garteren.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，大小由布局给定。
 */
public class RoundImageViewSize extends RoundImageView60dip {

	public RoundImageViewSize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
