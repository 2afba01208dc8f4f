/*
 * Bottom-anchored, full-width dialog with a cancel button and two text options. Option texts can
 * be set before or after onCreate. Each click dismisses first when autoHide() was chained, then
 * calls that control's listener if one was set.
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

public class ReplyButtonDialog extends Dialog {
    static final String TAG = ReplyButtonDialog.class.getSimpleName();

    private Button btn_cancel;
    private TextView tv_str;
    private TextView tv_1;

    private boolean autoHide = false;// 点击按钮后自动消失
    private String strText = null; //第一个按钮文字
    private String strText2 = null;//第二个按钮文字
    private String strText3 = null;

    public ReplyButtonDialog(Context context) {
        super(context, R.style.MyDialog);
        // 设置显示动画，可在style声明res，也可自定义
        getWindow().getAttributes().windowAnimations = R.style.SlideUpDialogAnimation;
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wl);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_replay);
        View root = findViewById(R.id.root);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(lp);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_str = (TextView) findViewById(R.id.tv_str);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        // Texts set before onCreate are held in fields and applied here, since the views do not
        // exist until now.
        if (strText != null) tv_str.setText(strText);
        if (strText2 != null) tv_1.setText(strText2);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, and the null check lets a control without a
                // listener still close the dialog under autoHide.
                if (autoHide) {
                    dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        tv_str.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoHide) {
                    dismiss();
                }
                if (btn1Listener != null) {
                    btn1Listener.onClick(v);
                }
            }
        });
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoHide) {
                    dismiss();
                }
                if (btn2Listener != null) {
                    btn2Listener.onClick(v);
                }

            }
        });
    }

    /**
     * Stores the text and also updates the view if it already exists, so the call works before or
     * after onCreate; it returns this for chaining.
     */
    public ReplyButtonDialog setFirstButtonText(String text) {
        strText = text;
        if (tv_str != null)
            tv_str.setText(text);
        return this;
    }

    public ReplyButtonDialog setTwoButtonText(String text) {
        strText2 = text;
        if (tv_1 != null)
            tv_1.setText(text);
        return this;
    }
    /**
     * Makes every control dismiss the dialog on click; returns this so calls can be chained.
     */
    public ReplyButtonDialog autoHide() {
        autoHide = true;
        return this;
    }

    private View.OnClickListener cancelListener;

    public ReplyButtonDialog setCancelListener(
            View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }
    private View.OnClickListener btn1Listener;

    public ReplyButtonDialog setBtn1Listener(View.OnClickListener btn1Listener) {
        this.btn1Listener = btn1Listener;
        return this;
    }
    private View.OnClickListener btn2Listener;

    public ReplyButtonDialog setBtn2Listener(View.OnClickListener btn2Listener) {
        this.btn2Listener = btn2Listener;
        return this;
    }

}
