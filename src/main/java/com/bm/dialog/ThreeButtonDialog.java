/*
 * Bottom sheet with two configurable options and a cancel button. The setters return this, so
 * text, listeners and autoHide can be chained before show. Both option rows share one click
 * factory that picks the listener by index when the click happens.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bm.gulubala.R;

/**
 * 底部的两个选项（如 拍照 / 从手机相册选择）加取消。
 */
public class ThreeButtonDialog extends Dialog {

    private TextView tv_1, tv_2;
    private View.OnClickListener btn1Listener, btn2Listener;
    /**
     * Off by default: without autoHide the sheet stays open after an option is tapped, and the
     * option's listener has to dismiss it.
     */
    private boolean autoHide = false;

    public ThreeButtonDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.base_dialog_three_button);
        UtilDialog.toBottom(this);
        tv_1 = findViewById(R.id.base_btn1);
        tv_2 = findViewById(R.id.base_btn2);
        tv_1.setOnClickListener(click(1));
        tv_2.setOnClickListener(click(2));
        findViewById(R.id.base_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The listener is looked up at click time, not when the factory runs, so listeners set after
     * construction still take effect. With no listener set, a click does nothing beyond the
     * optional dismiss.
     */
    private View.OnClickListener click(final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoHide) {
                    dismiss();
                }
                View.OnClickListener l = which == 1 ? btn1Listener : btn2Listener;
                if (l != null) {
                    l.onClick(v);
                }
            }
        };
    }

    public ThreeButtonDialog setFirstButtonText(String text) {
        tv_1.setText(text);
        return this;
    }

    public ThreeButtonDialog setThecondButtonText(String text) {
        tv_2.setText(text);
        return this;
    }

    public ThreeButtonDialog setBtn1Listener(View.OnClickListener listener) {
        btn1Listener = listener;
        return this;
    }

    public ThreeButtonDialog setBtn2Listener(View.OnClickListener listener) {
        btn2Listener = listener;
        return this;
    }

    /** 点了选项后自动关闭 */
    public ThreeButtonDialog autoHide() {
        autoHide = true;
        return this;
    }
}
