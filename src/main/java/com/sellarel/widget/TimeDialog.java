package com.sellarel.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * TimePickerDialog for a time on the day set by setYMD: on today its picker cannot go past the
 * current time.
 */
public class TimeDialog extends TimePickerDialog {

	private int[] ymd;

	public TimeDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	/**
	 * @param ymd year, month (from 0) and day; null leaves the time free
	 */
	public void setYMD(int[] ymd) {
		this.ymd = ymd;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		Calendar now = Calendar.getInstance();
		if (ymd != null && ymd[0] == now.get(Calendar.YEAR) && ymd[1] == now.get(Calendar.MONTH)
				&& ymd[2] == now.get(Calendar.DAY_OF_MONTH)
				&& hourOfDay * 60 + minute > now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) {
			updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		}
	}
}
