/*
 * Wraps the platform date picker dialog behind a picker-style interface. The dialog starts at
 * today's date and setTime moves it. On confirmation, the chosen year, month and day become a Date
 * passed to whichever listener is set at that moment.
 */
package com.garteren.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 选日期（年月日）的对话框，确定后把选中的日期交给 OnTimeSelectListener。
 */
public class TimePickerView {

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final DatePickerDialog dialog;
	private OnTimeSelectListener listener;

	public TimePickerView(Context context, com.bigkoo.pickerview.TimePickerView.Type type) {
		Calendar c = Calendar.getInstance();
		dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				if (listener != null) {
					Calendar selected = Calendar.getInstance();
					// clear zeroes the time fields, so the Date is midnight local time. The month
					// is 0-based in both DatePicker and Calendar, so it passes through unchanged.
					selected.clear();
					selected.set(year, month, dayOfMonth);
					listener.onTimeSelect(selected.getTime());
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void setTime(Date date) {
		// A null date leaves the dialog's date unchanged.
		if (date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
	}

	/** 日期滚轮是否循环；系统日期选择器的年月日不循环，这里只能照此 */
	public void setCyclic(boolean cyclic) {
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
