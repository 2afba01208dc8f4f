/*
 * Shows a modal dialog with the pro_dialog_play layout at its wrap-content size. It ignores
 * touches outside it, and the back key hides it rather than dismissing it.
 */
package com.bm.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bm.gulubala.R;

public class ProDialogingPlay extends Dialog {

	Context context;
    /**
     * Holds the inflated layout once onCreate has run; it is null before then.
     */
    View view;
	public ProDialogingPlay(Context context) {
		super(context, R.style.DialogLoading);
		this.context = context;
	}

	public void  onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(context).inflate(R.layout.pro_dialog_play, null);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(view, layoutParams);
		setCanceledOnTouchOutside(false);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by hiding the dialog; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hide();
		}else {
			return false;
		}
		return true;
	}

}
