/*
 * A bottom-anchored, full-width dialog with three text options and a cancel button, each
 * forwarding its click to a listener set by chained setters. Option labels can be set before or
 * after show. The setters store the text and, once onCreate has found the views, also write it to
 * them, while onCreate applies any stored text. With autoHide on, each tap dismisses the dialog
 * before calling its listener; otherwise the dialog stays open unless a listener closes it or the
 * user touches outside.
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

public class FourButtonDialog extends Dialog {
    static final String TAG = FourButtonDialog.class.getSimpleName();
    private Button btn_cancel;
    private TextView tv_str;
    private TextView tv_1,tv_d;
    private View.OnClickListener cancelListener;
    private View.OnClickListener btn1Listener;
    private View.OnClickListener btn2Listener;
    private View.OnClickListener btn3Listener;

    /**
     * Labels are held here until the views exist; null means the layout's own text is left in
     * place.
     */
    private String strText = null;
    private String strText2 = null;
    private String strText3 = null;

    private boolean autoHide = false;

    public FourButtonDialog(Context context) {
        super(context, R.style.MyDialog);
        getWindow().getAttributes().windowAnimations = R.style.SlideUpDialogAnimation;
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wl);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_replay_four);
        View root = findViewById(R.id.root);
        FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) root.getLayoutParams();
        // Stretches the root to the full screen width, assuming it sits inside a FrameLayout.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(lp);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_str = (TextView) findViewById(R.id.tv_str);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_d = (TextView) findViewById(R.id.tv_d);
        // Applies labels set before show, since at that point the setters found the views still
        // null.
        if(strText != null){
            tv_str.setText(strText);
        }
        if(strText2 != null){
            tv_1.setText(strText2);
        }
        if(strText3 != null){
            tv_d.setText(strText3);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dismiss runs before the listener, so the listener sees the dialog already
                // closed. With a null listener the tap only dismisses, or does nothing when
                // autoHide is off.
                if (autoHide)
                    dismiss();
                if (cancelListener != null)
                    cancelListener.onClick(arg0);
            }
        });
        // tv_str is the first option and goes to btn1Listener; tv_1 and tv_d below go to
        // btn2Listener and btn3Listener.
        tv_str.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (autoHide)
                    dismiss();
                if (btn1Listener != null)
                    btn1Listener.onClick(arg0);
            }
        });
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (autoHide)
                    dismiss();
                if (btn2Listener != null)
                    btn2Listener.onClick(arg0);
            }
        });
        tv_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoHide)
                    dismiss();
                if (btn3Listener != null)
                    btn3Listener.onClick(v);
            }
        });
    }

    public FourButtonDialog setFirstButtonText(String text) {
        strText = text;
        // Before onCreate the view is null, so only the stored text is kept and applied later.
        if(tv_str != null){
            tv_str.setText(text);
        }
        return this;
    }

    public FourButtonDialog setTwoButtonText(String text) {
        strText2 = text;
        if(tv_1 != null){
            tv_1.setText(text);
        }
        return this;
    }
    public FourButtonDialog setThreeButtonText(String text) {
        strText3 = text;
        if(tv_d != null){
            tv_d.setText(text);
        }
        return this;
    }

    /**
     * Every handler, cancel included, reads the flag at click time, so calling this after show
     * still takes effect.
     */
    public FourButtonDialog autoHide() {
        this.autoHide = true;
        return this;
    }
    /**
     * Listeners are also read at click time and can be set or replaced after show; null leaves
     * that tap doing nothing beyond the optional dismiss.
     */
    public FourButtonDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }
    public FourButtonDialog setBtn1Listener(View.OnClickListener btn1Listener) {
        this.btn1Listener = btn1Listener;
        return this;
    }
    public FourButtonDialog setBtn2Listener(View.OnClickListener btn2Listener) {
        this.btn2Listener = btn2Listener;
        return this;
    }
    public FourButtonDialog setThreeButtonListener(View.OnClickListener btn3Listener) {
        this.btn3Listener = btn3Listener;
        return this;
    }
}
