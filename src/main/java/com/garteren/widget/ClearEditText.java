/*
 * Edit text that shows a clear icon as its right-side drawable only while it has focus and text.
 * The text watcher and onFocusChanged both work out visibility through showClear, and onTouchEvent
 * empties the text when a release lands on the icon.
 */
package com.garteren.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字且有焦点时右侧显示清除图标，点它清空。
 */
public class ClearEditText extends EditText {

	private Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable (order: left, top, right, bottom), so an icon set in the
		// layout is reused.
		clear = getCompoundDrawables()[2];
		if (clear == null) {
			clear = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// setCompoundDrawables uses the bounds exactly as given, so without them the icon would
		// draw with no size.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		showClear(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClear(hasFocus() && s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showClear(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Applies only while the icon is showing. An x beyond the width minus the total right
		// padding falls on the icon or the padding beside it.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		// The event still goes on so normal cursor and focus handling runs.
		return super.onTouchEvent(event);
	}

	private void showClear(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The other three drawables are kept as they are.
		setCompoundDrawables(d[0], d[1], visible ? clear : null, d[3]);
	}
}
