/*
 * Builds a Toast whose view is the play_dialog_show layout, with the given text put into
 * tv_content_one and the toast centred vertically. The caller must still call show() on the
 * returned Toast.
 */
package com.bm.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.gulubala.R;

public class MyToast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast result = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.play_dialog_show, null);
        TextView tv = (TextView) layout.findViewById(R.id.tv_content_one);

        tv.setText(text);

        result.setView(layout);
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);

        return result;
    }
}
