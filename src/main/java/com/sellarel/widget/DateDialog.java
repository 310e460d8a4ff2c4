/*
 * A DatePickerDialog that keeps its picker from moving past today: each change is clamped to the
 * current date and the picker is set again with that date.
 */
package com.sellarel.widget;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DateDialog extends DatePickerDialog {

	public DateDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {

		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	@SuppressLint("NewApi")
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		Calendar calender = Calendar.getInstance();
		int currentYear = calender.get(Calendar.YEAR);
		int currentMonth = calender.get(Calendar.MONTH);
		int currentDay = calender.get(Calendar.DAY_OF_MONTH);

		// A later year snaps year, month and day to today; the same year with a later month snaps
		// month and day; the same month with a day at or after today sets the day to today;
		// earlier dates pass unchanged.
		if (currentYear < year) {
			year = currentYear;
			monthOfYear = currentMonth;
			dayOfMonth = currentDay;
		} else if (currentYear == year) {
			if (currentMonth < monthOfYear) {
				monthOfYear = currentMonth;
				dayOfMonth = currentDay;
			} else if (currentMonth == monthOfYear && currentDay <= dayOfMonth) {
				dayOfMonth = currentDay;
			}
		}

		// Passing this dialog as the listener again keeps clamping every later change.
		getDatePicker().init(year, monthOfYear, dayOfMonth, this);

	}
}
