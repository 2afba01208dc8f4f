/*
 * TextView that gives pressed feedback on touch: on press it switches to a second text color and
 * darkens every compound drawable with a color-matrix filter, and on release or cancel it restores
 * the first color and removes the filters. Each constructor attaches the listener through init,
 * and the listener returns false, so the event still reaches the view's own handling such as click
 * listeners.
 */
package com.garteren.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bm.gulubala.R;

public class FilterBoundTextView extends TextView{
	
	private Context context;

	
	public FilterBoundTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public FilterBoundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FilterBoundTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	/**
	 * 添加点击监听事件
	 */
	private void init(){
		setOnTouchListener(onTouchListener);
	}
	
	/**
	 * 点击监听事件处理方法
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				changeLight();
				break;
			case MotionEvent.ACTION_UP:
				setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
				if (getCompoundDrawables()[0] != null) {
					getCompoundDrawables()[0].mutate().setColorFilter(null);
				}
				if (getCompoundDrawables()[1] != null) {
					getCompoundDrawables()[1].mutate().setColorFilter(null);
				}
				if (getCompoundDrawables()[2] != null) {
					getCompoundDrawables()[2].mutate().setColorFilter(null);
				}
				if (getCompoundDrawables()[3] != null) {
					getCompoundDrawables()[3].mutate().setColorFilter(null);
				}
				break;
			// Cancel restores exactly like ACTION_UP, so a press that is interrupted or slides
			// away does not leave the view darkened.
			case MotionEvent.ACTION_CANCEL:
				setTextColor(context.getResources().getColor(R.color.rankingAuthorName));
				if (getCompoundDrawables()[0] != null) {
					getCompoundDrawables()[0].mutate().setColorFilter(null);
				}
				if (getCompoundDrawables()[1] != null) {
					getCompoundDrawables()[1].mutate().setColorFilter(null);
				}
				if (getCompoundDrawables()[2] != null) {
					getCompoundDrawables()[2].mutate().setColorFilter(null);
				}
				if (getCompoundDrawables()[3] != null) {
					getCompoundDrawables()[3].mutate().setColorFilter(null);
				}
				break;
			default:
				break;
			}
			return false;
		}};
	
	/**
	 * 改变文字的颜色
	 */
	private void changeLight(){
		// The matrix keeps alpha and each channel's scale and adds -80 to red, green and blue. A
		// channel of 200 becomes 120, and one of 50 would reach -30 and is clamped to 0.
		float brightness  = -80;
	    ColorMatrix tempAppMatrix = new ColorMatrix();
	    tempAppMatrix.set(new float[] { 1, 0, 0, 0 , brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0,
                });
	    setTextColor(context.getResources().getColor(R.color.rankingText_color));
	    // Indexes 0 to 3 are the left, top, right and bottom drawables; absent ones are null and
	    // skipped. mutate() gives this view its own drawable state, so the filter does not spread
	    // to other views sharing the same drawable resource.
	    if (getCompoundDrawables()[0] != null) {
	    	getCompoundDrawables()[0].mutate().setColorFilter(new ColorMatrixColorFilter(tempAppMatrix));
		}
	    if (getCompoundDrawables()[1] != null) {
	    	getCompoundDrawables()[1].mutate().setColorFilter(new ColorMatrixColorFilter(tempAppMatrix));
		}
	    if (getCompoundDrawables()[2] != null) {
	    	getCompoundDrawables()[2].mutate().setColorFilter(new ColorMatrixColorFilter(tempAppMatrix));
		}
	    if (getCompoundDrawables()[3] != null) {
	    	getCompoundDrawables()[3].mutate().setColorFilter(new ColorMatrixColorFilter(tempAppMatrix));
		}

	}

}
