package com.bm.testing;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.stub.host.Host;

import org.robolectric.shadows.ShadowDialog;

/** Test side: taps a button of the dialog on top by its text, as a user would. */
public final class Dialogs {

    public static void tap(Host host, String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || !click(dialog.getWindow().getDecorView(), text)) {
            throw new AssertionError("no button " + text + " on a dialog");
        }
        host.follow();
    }

    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
