/*
 * Bottom-anchored, slide-up dialog showing one tappable text row and a cancel button. Chained
 * setters store the text and listeners, and they may run before or after the dialog is shown.
 * onCreate inflates the layout and copies any stored text into the view. A tap on the text row or
 * on the cancel button first dismisses the dialog when autoHide() has been called, then forwards
 * the click to its listener if one is set.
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

public class ReplyButtonNotMineDialog extends Dialog {
static final String TAG = ReplyButtonNotMineDialog.class.getSimpleName();
private TextView tv_str,tv_1;
private String strText=null;
@SuppressWarnings("unused")
private String strText2=null;
private Button btn_cancel;
private View.OnClickListener btn1Listener, btn2Listener , cancelListener ;
private boolean autoHide = false ;
public ReplyButtonNotMineDialog(Context context) {
super(context, R.style.MyDialog);
// The animation and bottom gravity are set in the constructor, so they are in place before the
// window is first shown.
getWindow().getAttributes().windowAnimations = R.style.SlideUpDialogAnimation;
WindowManager.LayoutParams wl = getWindow().getAttributes();
wl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
getWindow().setAttributes(wl);
// A touch outside the dialog cancels it without calling any of the listeners.
setCanceledOnTouchOutside(true);
}
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.dialog_replay_notmine);
View root = findViewById(R.id.root);
// The cast only works while the root view's parent hands out FrameLayout.LayoutParams; any other
// parent layout throws ClassCastException here.
FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
// Stretches the sheet to the full screen width in pixels, e.g. 1080 on a 1080-pixel-wide display.
lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
root.setLayoutParams(lp);
btn_cancel = (Button) findViewById(R.id.btn_cancel);
tv_str = (TextView) findViewById(R.id.tv_str);
tv_1 = (TextView) findViewById(R.id.tv_1);
// Text set before onCreate exists only in strText, so it has to be pushed into the view here.
if (strText!=null) {
tv_str.setText(strText);
}
btn_cancel.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View arg0) {
// Dismissal happens before the listener runs, so a listener may show the dialog again.
if(autoHide) {
dismiss();
}
if(cancelListener!=null) {
cancelListener.onClick(arg0);
}
}
});
tv_str.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View arg0) {
if(autoHide) {
dismiss();
}
if(btn1Listener!=null) {
btn1Listener.onClick(arg0);
}
}
});
}
public ReplyButtonNotMineDialog setFirstButtonText(String text) {
strText = text;
// Before onCreate the view is still null; the stored text is applied later by onCreate.
if(tv_str != null) {
tv_str.setText(text);
}
return this;
}
public ReplyButtonNotMineDialog autoHide() {
autoHide = true ;
return this ;
}
public ReplyButtonNotMineDialog setBtn1Listener(View.OnClickListener btn1Listener) {
this.btn1Listener = btn1Listener;
return this;
}
}
