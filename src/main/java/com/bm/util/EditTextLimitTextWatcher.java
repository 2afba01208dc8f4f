/*
 * Keeps an EditText within maxLength, counted by Util.calculateLength. After a change that goes
 * over, it deletes characters just before the cursor and then shows msg.
 */
package com.bm.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bm.app.App;

/**
 * 限制输入长度（按 Util.calculateLength 计），超出时删掉多出的字并提示 msg。
 */
public class EditTextLimitTextWatcher implements TextWatcher {

    private Context context;
    private EditText editText;
    private int maxLength;
    private String msg;

    public EditTextLimitTextWatcher(Context context, EditText editText, int maxLength, String msg) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.msg = msg;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (Util.calculateLength(s.toString()) <= maxLength) {
            return;
        }
        // The watcher is unhooked while trimming, because each delete would call afterTextChanged
        // again.
        editText.removeTextChangedListener(this);
        int end = editText.getSelectionEnd();
        // With maxLength 4, typing "中" at the end of "abc" gives length 5, and one delete brings
        // it back to "abc" at 3. The loop stops at the start of the text even if it is still too
        // long.
        while (end > 0 && Util.calculateLength(s.toString()) > maxLength) {
            s.delete(end - 1, end);
            end--;
        }
        editText.setSelection(end);
        editText.addTextChangedListener(this);
        App.toast(msg);
    }
}
