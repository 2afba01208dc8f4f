/*
 * Image view that draws a rectangular stroke along its edges after the image. The stroke is white
 * by default, and nothing is drawn until setBorderWidth gives a positive width.
 */
package com.garteren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框的图片（封面）：在图片四周画一圈 borderWidth 像素宽的边。
 */
public class ImageViewBorder extends ImageView {

	private final Paint paint = new Paint();
	private int borderWidth;

	public ImageViewBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	public void setColour(int colour) {
		paint.setColor(colour);
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		paint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so insetting by half the width keeps all of it
			// inside the view. A width of 6 gives an inset of 3.
			float half = borderWidth / 2f;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
		}
	}
}
