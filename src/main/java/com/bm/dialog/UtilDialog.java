/*
 * Static builders for the app's common dialogs. The three two-button variants share twoButtons,
 * which sends a prepared Message to the caller's handler when the right-hand button is tapped; the
 * left-hand button only closes the dialog. The share sheet maps each of its six buttons to a
 * message code. bottomDialog and toBottom turn a dialog into a full-width sheet that slides up
 * from the bottom.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.gulubala.R;

/**
 * 常用对话框：确认后向调用方的 handler 发消息。
 */
public class UtilDialog {

    /** 退出登录确认的消息码（SettingAc 收 101） */
    public static final int LOGIN_OUT = 101;

    /** 版本更新：右边的按钮（马上更新）发 what */
    public static void dialogVersion(Context context, String title, String content, String leftBtn,
                                     String rightBtn, Handler handler, int what) {
        // The message is obtained now but sent only on the right-hand tap; if the dialog is just
        // closed, it is never sent.
        twoButtons(context, title, content, leftBtn, rightBtn, handler.obtainMessage(what));
    }

    /** 退出登录：确定发 101，arg1 带上调用方的 what */
    public static void dialogLogin(Context context, String title, String msg, String leftBtn,
                                   String rightBtn, Handler handler, int what) {
        // Sends what 101 with arg1 set to the caller's code. For example, a call with what 5 sends
        // a message whose what is 101 and whose arg1 is 5, so the handler must check for 101.
        twoButtons(context, title, msg, leftBtn, rightBtn, handler.obtainMessage(LOGIN_OUT, what, 0));
    }

    /** 一段提示，两个按钮：okBtn 发 what，cancelBtn 只关闭 */
    public static void dialogTwoBtnOneMsg(Context context, String msg, String okBtn, String cancelBtn,
                                          Handler handler, int what) {
        // The buttons are passed in swapped order: cancelBtn goes to the left slot, which only
        // closes, and okBtn to the right slot, which sends.
        twoButtons(context, null, msg, cancelBtn, okBtn, handler.obtainMessage(what));
    }

    private static void twoButtons(Context context, String title, String msg, String left, String right,
                                   final Message onRight) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.base_dialog_two_btn);
        TextView tvTitle = dialog.findViewById(R.id.base_dialog_title);
        // A null or empty title hides the title row; dialogTwoBtnOneMsg relies on this by passing
        // null.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.base_dialog_msg)).setText(msg);
        TextView tvLeft = dialog.findViewById(R.id.base_dialog_left);
        TextView tvRight = dialog.findViewById(R.id.base_dialog_right);
        tvLeft.setText(left);
        tvRight.setText(right);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the prepared message goes to the caller's
                // handler.
                onRight.sendToTarget();
            }
        });
        dialog.show();
    }

    /**
     * 分享去处：微信好友 10001、新浪微博 10002、QQ 10003、QQ空间 10004、复制链接 10005、朋友圈 10006。
     */
    public static void dialogShare(Context context, final Handler handler) {
        final Dialog dialog = bottomDialog(context, R.layout.base_dialog_share);
        int[] ids = {R.id.base_share_wx, R.id.base_share_sina, R.id.base_share_qq,
                R.id.base_share_qzone, R.id.base_share_link, R.id.base_share_circle};
        for (int i = 0; i < ids.length; i++) {
            // Codes follow the order of ids, starting at 10001: index 0 gives 10001 and index 5
            // gives 10006. Copying the code into a final local gives each listener its own value.
            final int what = 10001 + i;
            dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    handler.sendEmptyMessage(what);
                }
            });
        }
        dialog.findViewById(R.id.base_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** 屏幕底部、整屏宽、从下滑出的对话框 */
    static Dialog bottomDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(layout);
        toBottom(dialog);
        return dialog;
    }

    static void toBottom(Dialog dialog) {
        // Full width and wrapped height, together with bottom gravity, make the dialog a sheet
        // along the bottom edge; the slide-up animation comes from a style resource, and a touch
        // outside cancels it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.SlideUpDialogAnimation);
        dialog.setCanceledOnTouchOutside(true);
    }
}
