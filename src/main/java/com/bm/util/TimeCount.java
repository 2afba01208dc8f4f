/*
 * Runs the resend wait for a code button once start is called. Each tick keeps the button
 * unclickable and shows the whole seconds left. At the end it restores the button's text and click
 * and makes the phone field focusable again.
 */
package com.bm.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 获取验证码的倒计时：计时中按钮不可点、显示剩余秒数；结束后恢复按钮和手机号输入框。
 */
public class TimeCount extends CountDownTimer {

    private TextView tvCode;
    private EditText etPhone;
    private Context context;

    public TimeCount(long millisInFuture, long countDownInterval, TextView tvCode, EditText etPhone, Context context) {
        super(millisInFuture, countDownInterval);
        this.tvCode = tvCode;
        this.etPhone = etPhone;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tvCode.setClickable(false);
        // Integer division drops the fraction, so 59,400 ms shows 59.
        tvCode.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        tvCode.setText("重新获取");
        tvCode.setClickable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.setFocusable(true);
    }
}
