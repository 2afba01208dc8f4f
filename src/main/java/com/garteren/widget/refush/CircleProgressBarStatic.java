/*
 * An always-indeterminate ProgressBar used as a loading dialog's spinner; setColorSchemeResources
 * tints the spinner with the first colour resource given and ignores the rest.
 */
package com.garteren.widget.refush;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载对话框里转圈的进度。
 */
public class CircleProgressBarStatic extends ProgressBar {

	public CircleProgressBarStatic(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	/** 圈的颜色（取第一个） */
	public void setColorSchemeResources(int... colorResIds) {
		// With no ids the tint is left as it was.
		if (colorResIds.length > 0) {
			setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0])));
		}
	}
}
