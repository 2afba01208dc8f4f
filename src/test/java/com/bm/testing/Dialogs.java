/*
 * Taps a button on a dialog by its text, as a user would. It searches the dialogs still showing
 * from the newest back and clicks the first TextView whose text matches and that has a click
 * listener. Then it lets the host follow the app, and it fails the test if no dialog has such a
 * button.
 */
package com.bm.testing;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.stub.host.Host;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Test side: taps a button of a dialog on screen by its text (the latest shown first), as a user would. */
public final class Dialogs {

    public static void tap(Host host, String text) throws Exception {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // getShownDialogs keeps the order dialogs were shown in, so walking from the end tries the
        // newest first; dismissed ones fail isShowing and are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && click(shown.get(i).getWindow().getDecorView(), text)) {
                host.follow();
                return;
            }
        }
        throw new AssertionError("no button " + text + " on a dialog");
    }

    private static boolean click(View v, String text) {
        // Only a view with a click listener counts, so a title with the same text is passed over;
        // the walk is depth-first and the first match wins.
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
