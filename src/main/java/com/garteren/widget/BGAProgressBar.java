/*
 * Horizontal progress bar with its maximum fixed at 100, so progress is set as a percentage.
 */
package com.garteren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条（横条，0-100）。
 */
public class BGAProgressBar extends ProgressBar {

	public BGAProgressBar(Context context, AttributeSet attrs) {
		// Passing the horizontal style as the default style attribute gives a bar instead of the
		// default spinner.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
