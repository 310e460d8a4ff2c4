/*
 * A date picker dialog for a forward window. When CloudApplication.isNewAPI accepts HONEYCOMB, it
 * limits choices to the span from now to 279 days ahead. Any change to a year before the current
 * one resets the picker to today.
 */
package com.sellarel.cloud.widget;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;

import com.sellarel.CloudApplication;
import com.sellarel.framework.util.TimeUtils;

public class PreborndayDatepickDialog extends DatePickerDialog {
	@SuppressLint("NewApi")
	public PreborndayDatepickDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
		if (CloudApplication.isNewAPI(Build.VERSION_CODES.HONEYCOMB)) {
			long current = System.currentTimeMillis();
			// 279 * 86400 fits in an int; multiplying by 1000L last makes the result a long:
			// 24,105,600,000 ms.
			long max = current + 279 * 86400 * 1000L;
			getDatePicker().setMaxDate(max);
			getDatePicker().setMinDate(current);
		}

	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (isDateBefore(view)) {
			// Passing this again keeps it as the picker's date-change listener after the reset.
			view.init(TimeUtils.getCurrentYear(), TimeUtils.getCurrentMonth(), TimeUtils.getCurrentDay(), this);
		}
	}

	private boolean isDateAfter(DatePicker day) {
		return day.getYear() > TimeUtils.getCurrentYear();
	}

	private boolean isDateBefore(DatePicker day) {
		return day.getYear() < TimeUtils.getCurrentYear();

	}
}
