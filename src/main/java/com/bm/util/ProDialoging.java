/*
 * Shows a modal loading dialog with a circular progress bar, 70 dp square and centred, built in
 * onCreate from the pro_dialog layout. The back key hides the dialog instead of dismissing it, and
 * touches outside it are ignored.
 */
package com.bm.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bm.gulubala.R;
import com.garteren.widget.refush.CircleProgressBarStatic;

public class ProDialoging extends Dialog {
	private static final int DEFAULT_CIRCLE_SIZE = 70;
	private  CircleProgressBarStatic pg_groress;
	Context context;

	public ProDialoging(Context context) {
		super(context, R.style.DialogLoading);
		this.context = context;
	}

	public void  onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this runs ahead of
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.pro_dialog, null);

		pg_groress = (CircleProgressBarStatic) view.findViewById(R.id.progressBar);
		pg_groress.setColorSchemeResources(R.color.index_color,R.color.index_color,R.color.index_color);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) dipToPx(getContext(), DEFAULT_CIRCLE_SIZE),
				(int) dipToPx(getContext(), DEFAULT_CIRCLE_SIZE));
		lp.rightMargin = (int) dipToPx(getContext(), 0);
		lp.gravity = Gravity.CENTER ;
		addContentView(view, lp);
		setCanceledOnTouchOutside(false);

	}

	/**
	 * Scales by the display density, so 70 dp becomes 140 px on a screen with density 2.0; callers
	 * truncate the float result to int.
	 */
	public static float dipToPx(Context context, float dip) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by hiding the dialog; every other key returns false and is left
		// unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
		}else {
			return false;
		}
		return true;
	}

}
