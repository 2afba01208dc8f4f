/*
 * Image view clipped to a circle centred in the view, with the shorter side as its diameter. The
 * path is rebuilt from the current size on every draw, so resizing is handled.
 */
package com.garteren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成以控件中心为圆心、短边为直径的圆。
 */
public class RoundImageView60dip extends ImageView {

	private final Path clip = new Path();

	public RoundImageView60dip(Context context) {
		super(context);
	}

	public RoundImageView60dip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// For a 120 by 80 view, the centre is (60, 40) and the radius is 40, so the left and right
		// ends are cut off.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore limit the clip to drawing the image.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
