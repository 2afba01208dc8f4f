/*
 * Dialog for entering a number of minutes. OK trims the text and passes it on only when it is
 * non-empty and not zero; cancel just calls back with the view.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bm.app.App;
import com.bm.gulubala.R;

/**
 * 定时关闭：输入自定义的分钟数。
 */
public class AddTimeDialog extends Dialog {

    public interface CancleClick {
        /** 取消 */
        void click(View v);

        /** 输入的分钟数 */
        void clickConform(String minutes);
    }

    public AddTimeDialog(Context context, final CancleClick cancleClick) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.base_dialog_time);
        final EditText etMinutes = findViewById(R.id.base_time_minutes);
        findViewById(R.id.base_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleClick.click(v);
            }
        });
        findViewById(R.id.base_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String minutes = etMinutes.getText().toString().trim();
                // Empty text is caught before parsing, so parseInt only sees non-empty input. "0"
                // or "00" parse to zero and show a prompt instead of calling back. The trimmed
                // text, not the parsed number, is passed on, so "05" stays "05".
                if (TextUtils.isEmpty(minutes) || Integer.parseInt(minutes) == 0) {
                    App.toast("请输入分钟数");
                    return;
                }
                cancleClick.clickConform(minutes);
            }
        });
    }
}
