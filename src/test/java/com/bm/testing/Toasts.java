package com.bm.testing;

import android.widget.TextView;
import android.widget.Toast;

import com.bm.gulubala.R;

import org.robolectric.shadows.ShadowToast;

/** Test side: the text of the last toast, plain (App.toast) or the app's own (BaseActivity.dialogToast). */
public final class Toasts {

    public static String last() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // The app's own toast view has tv_content_one; a plain toast has none, so its text comes
        // from ShadowToast instead.
        TextView own = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_content_one);
        return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
