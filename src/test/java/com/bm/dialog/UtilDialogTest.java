/*
 * Checks that UtilDialog's two-button, log-in and share dialogs close on a tap and post the
 * message code the caller's Handler receives, while the cancel button posts nothing.
 */
package com.bm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bm.gulubala.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilDialogTest {

    private final List<Message> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original Message once handleMessage
            // returns.
            got.add(Message.obtain(msg));
        }
    };

    /**
     * Clicks a view in the newest dialog, runs the main looper so any posted message is handled,
     * then checks that the dialog closed.
     */
    private void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachDialogPostsTheCodeItsCallerHandles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UtilDialog.dialogTwoBtnOneMsg(activity, "正在使用2G/3G/4G网络", "继续下载", "取消", handler, 18);
        tap(R.id.base_dialog_left);        // 取消：不发消息
        UtilDialog.dialogTwoBtnOneMsg(activity, "正在使用2G/3G/4G网络", "继续下载", "取消", handler, 18);
        tap(R.id.base_dialog_right);
        UtilDialog.dialogLogin(activity, "咕噜吧啦音乐网", "确定退出当前账号吗?", "取消", "确定", handler, 0);
        tap(R.id.base_dialog_right);
        UtilDialog.dialogShare(activity, handler);
        tap(R.id.base_share_sina);

        // There are three messages: the first dialog's cancel sent none, its right button sent the
        // caller's 18, the log-in dialog sent 101 and the share dialog's sina button sent 10002.
        assertEquals(3, got.size());
        assertEquals(18, got.get(0).what);
        assertEquals(101, got.get(1).what);
        assertEquals(10002, got.get(2).what);
    }
}
