/*
 * Bottom-anchored, slide-up dialog with two text rows and a cancel button. Its chained setters
 * store the texts and listeners. The first text goes to tv_1 and the second to tv_str, either
 * straight away or in onCreate once the views exist. Only the cancel button and tv_1 react to
 * taps. Each tap dismisses first when autoHide() was called, then calls cancelListener or
 * btn1Listener if it is set.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bm.gulubala.R;

public class ThreeButtonCleanDialog extends Dialog {
static final String TAG = ThreeButtonCleanDialog.class.getSimpleName();
private TextView tv_str, tv_1;
private String strText = null;
private String strText2 = null;
private String btn2Text = null;
private Button btn_cancel;
private View.OnClickListener btn1Listener, cancelListener;
private boolean autoHide = false;

public ThreeButtonCleanDialog(Context context) {
    super(context, R.style.MyDialog);
    // The animation, gravity and outside-touch cancel are set in the constructor, so they apply
    // from the first show.
    getWindow().getAttributes().windowAnimations = R.style.SlideUpDialogAnimation;
    WindowManager.LayoutParams wl = getWindow().getAttributes();
    wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    getWindow().setAttributes(wl);
    setCanceledOnTouchOutside(true);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_three_clean);
    View root = findViewById(R.id.root);
    // The cast needs the root's parent to supply FrameLayout.LayoutParams; any other parent layout
    // throws ClassCastException.
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
    // Sets the sheet to the full display width in pixels, e.g. 720 on a 720-pixel-wide screen.
    lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
    root.setLayoutParams(lp);
    btn_cancel = (Button) findViewById(R.id.btn_cancel);
    tv_str = (TextView) findViewById(R.id.tv_str);
    tv_1 = (TextView) findViewById(R.id.tv_1);
    // The setters may have run before the views existed. Stored texts are copied here, the first
    // into tv_1 and the second into tv_str.
    if (strText != null) {
        tv_1.setText(strText);
    }
    if (strText2 != null) {
        tv_str.setText(strText2);
    }
    btn_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (autoHide) {
                dismiss();
            }
            if (cancelListener != null) {
                cancelListener.onClick(arg0);
            }
        }
    });
    // tv_str gets no click handler, so only tv_1 and the cancel button respond to taps.
    tv_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Dismissing before calling the listener lets a listener reopen or replace the dialog.
            if (autoHide) {
                dismiss();
            }
            if (btn1Listener != null) {
                btn1Listener.onClick(arg0);
            }
        }
    });
}

public ThreeButtonCleanDialog setFirstButtonText(String text) {
    strText = text;
    // A null view means onCreate has not run yet; the text stays in strText until it does.
    if (tv_1 != null) {
        tv_1.setText(text);
    }
    return this;
}

public ThreeButtonCleanDialog setTwoButtonText(String text) {
    strText2 = text;
    // As with the first text, the view is updated only once it has been inflated.
    if (tv_str != null) {
        tv_str.setText(text);
    }
    return this;
}

public ThreeButtonCleanDialog autoHide() {
    autoHide = true;
    return this;
}

/**
 * A null listener is accepted, and cancel then only dismisses, provided autoHide is on.
 */
public ThreeButtonCleanDialog setCancelListener(View.OnClickListener cancelListener) {
    this.cancelListener = cancelListener;
    return this;
}

public ThreeButtonCleanDialog setBtn1Listener(View.OnClickListener btn1Listener) {
    this.btn1Listener = btn1Listener;
    return this;
}
}
